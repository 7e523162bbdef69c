/*
 * Robolectric tests for MuPDFActivity, the reader of downloaded issues, opened the way the local
 * shelf opens it. They check that the stored file is not a plain PDF while the reader is closed
 * but is while it is open. They also cover how PDFPreferencesData restores the saved page and
 * progress and writes them back on exit, the portrait and landscape page layouts, and the preview
 * strip. The remaining cases are zoom loads that end along with the zoom or the reader, and files
 * that cannot be opened. Private fields are read with ReflectionHelpers, and rendering is judged
 * with the pixel helpers of OnlineReaderTest.
 */
package com.bratevel;

import static com.bratevel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.doolandbasesdk.LocalMagActivity;
import com.bratevel.magsdk.R;
import com.bratevel.reader.mupdf.activity.MuPDFActivity;
import com.bratevel.view.mupdf.PDFPreferencesData;
import com.bratevel.view.mupdf.PDFReaderView;
import com.bratevel.view.mupdf.PDFViewGroup;
import com.bratevel.view.mupdf.TwoWayView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import magazine.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.resetSdk();
	}

	/**
	 * A file counts as protected when its first four bytes are not the PDF header; ISO-8859-1 maps
	 * each byte to exactly one char, so the comparison is byte for byte.
	 */
	static boolean isProtected(String path) throws Exception {
		return !new String(DownloadTest.read(path), 0, 4, "ISO-8859-1").equals("%PDF");
	}

	/**
	 * The page container is the first child of the main layout.
	 */
	static PDFViewGroup pages(MuPDFActivity reader) {
		return (PDFViewGroup) ((ViewGroup) reader.findViewById(R.id.pdf_new_main_viewgroup_rl)).getChildAt(0);
	}

	/**
	 * The group keeps three child views and reuses them in turn, so screen n is drawn by child n
	 * mod 3; screen 3, for example, uses child 0.
	 */
	static View pageView(PDFViewGroup pages, int screen) {
		return pages.getChildAt(screen % 3);
	}

	/** Each half of the view shows a page's coloured band near the top and white near the bottom. */
	static boolean halvesUpright(View view) {
		// Samples the centre of the left half and of the right half, at x = width / 4 and 3 *
		// width / 4, each at one eighth and at seven eighths of the height; on an 800-wide view
		// that is x 200 and 600.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		for (int x : new int[] { shot.getWidth() / 4, shot.getWidth() * 3 / 4 }) {
			if (!OnlineReaderTest.isBand(shot.getPixel(x, shot.getHeight() / 8))
					|| shot.getPixel(x, shot.getHeight() * 7 / 8) != Color.WHITE) {
				return false;
			}
		}
		return true;
	}

	/** Taps the downloaded copy on the shelf, which opens the reader. */
	static ActivityController<MuPDFActivity> openFromShelf(String magId) throws Exception {
		// The shelf lists the single downloaded copy, and clicking it starts the reader; that
		// intent must carry the issue id before the reader is built from it and set up.
		LocalMagActivity shelf = Robolectric.buildActivity(LocalMagActivity.class).setup().get();
		LocalShelfTest.onlyItem(shelf).performClick();
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(magId, intent.getStringExtra("magId"));
		return Robolectric.buildActivity(MuPDFActivity.class, intent).setup();
	}

	@Test
	public void readerOpensDownloadedCopyPagesZoomsAndProtectsItAgainOnClose() throws Exception {
		// The downloaded copy must be stored protected before any reader opens it.
		DownloadTest.downloadOriginal("b_1008");
		String path = ConstantUtil.getFileNamePath("b_1008");
		assertTrue(isProtected(path));
		// Saves page 2 as the last one read, so the reader must open on screen 2.
		PDFPreferencesData.savePageByMId(RuntimeEnvironment.getApplication(), "b_1008", 2);
		// a preview left unreadable in the cache is drawn again
		String cached = new File(path).getParent() + "/previewcache/1";
		// Writes bytes that are not an image into preview cache entry 1, which the strip must
		// later draw again.
		ConstantUtil.creatFile(cached);
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write("not a picture".getBytes("UTF-8"));
		}

		ActivityController<MuPDFActivity> controller = openFromShelf("b_1008");
		MuPDFActivity reader = controller.get();
		// While the reader is open, the file is a plain PDF.
		assertFalse(isProtected(path));
		PDFViewGroup pages = pages(reader);
		assertEquals(2, pages.getMCurScreen());
		waitUntil("the saved page drawn", () -> OnlineReaderTest.showsRenderedPage(pageView(pages, 2)));

		pages.moveRight();
		assertEquals(3, pages.getMCurScreen());
		waitUntil("the next page drawn", () -> OnlineReaderTest.showsRenderedPage(pageView(pages, 3)));
		PDFReaderView page = (PDFReaderView) pageView(pages, 3);
		// A double tap on the current page must turn zoom on for the group.
		page.ondoubleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		assertTrue(pages.getZoom());

		// a tap shows the menu with the preview strip; a preview jumps to its page
		pages.showOrhideView();
		assertTrue(reader.isMenuShow());
		TwoWayView strip = (TwoWayView) ((ViewGroup) reader.findViewById(R.id.pdf_new_main_bottom_rl)).getChildAt(0);
		// The strip has one item per issue page.
		assertEquals(MagazineServer.ISSUE_PAGES, strip.getAdapter().getCount());
		waitUntil("the previews", () -> strip.getChildCount() > 1);
		waitUntil("the second preview drawn", () -> OnlineReaderTest.showsRenderedPage(strip.findViewWithTag(1)));
		// Clicking item 1 must jump to screen 1.
		strip.performItemClick(strip.getChildAt(1), 1, 1);
		assertEquals(1, pages.getMCurScreen());
		waitUntil("page 2 drawn", () -> OnlineReaderTest.showsRenderedPage(pageView(pages, 1)));

		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.isFinishing());
		// Back saves the current screen as the page, with progress page * 100 / ISSUE_PAGES in
		// integer division; with six pages, screen 1 gives 100 / 6 = 16.
		assertEquals(1, PDFPreferencesData.getPageByMId(reader, "b_1008"));
		assertEquals(Integer.valueOf(100 / MagazineServer.ISSUE_PAGES),
				PDFPreferencesData.getCurrentProgress(reader, "b_1008"));
		// Taking the reader through pause, stop and destroy must leave the file protected again.
		controller.pause().stop().destroy();
		assertTrue(isProtected(path));

		// in landscape a screen is the cover alone or two pages side by side; a saved odd page
		// reopens the screen that holds it
		RuntimeEnvironment.setQualifiers("+land");
		PDFPreferencesData.savePageByMId(RuntimeEnvironment.getApplication(), "b_1008", 3);
		MuPDFActivity wide = openFromShelf("b_1008").get();
		MuPDFCore core = ReflectionHelpers.getField(wide, "core");
		// Two pages show per screen, so countPages counts screens: the cover, then pairs; with six
		// pages that is 1 + 6 / 2 = 4, the last holding page 6 alone.
		assertEquals(2, core.getDisplayPages());
		assertEquals(1 + MagazineServer.ISSUE_PAGES / 2, core.countPages());
		// Saved zero-based page 3 falls on screen (3 + 1) / 2 = 2, the pair of fourth and fifth
		// pages.
		assertEquals(2, pages(wide).getMCurScreen());
		View pair = pageView(pages(wide), 2);
		waitUntil("pages 4 and 5 drawn upright side by side", () -> halvesUpright(pair));

		// the last screen is page 6 alone, in the preview strip too; back saves a screen's first
		// page and its progress as portrait does
		pages(wide).showOrhideView();
		TwoWayView wideStrip = (TwoWayView) ((ViewGroup) wide.findViewById(R.id.pdf_new_main_bottom_rl)).getChildAt(0);
		waitUntil("the last preview drawn",
				() -> wideStrip.findViewWithTag(3) != null && OnlineReaderTest.showsRenderedPage(wideStrip.findViewWithTag(3)));
		wide.findViewById(R.id.pdf_new_main_back_iv).performClick();
		// The back icon on screen 2 stores that screen's first zero-based page, 3, with progress 3
		// * 100 / ISSUE_PAGES; after one more move, back on screen 3 stores page 5.
		assertEquals(3, PDFPreferencesData.getPageByMId(wide, "b_1008"));
		assertEquals(Integer.valueOf(3 * 100 / MagazineServer.ISSUE_PAGES),
				PDFPreferencesData.getCurrentProgress(wide, "b_1008"));
		pages(wide).moveRight();
		assertEquals(3, pages(wide).getMCurScreen());
		wide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(5, PDFPreferencesData.getPageByMId(wide, "b_1008"));
		assertEquals(Integer.valueOf(5 * 100 / MagazineServer.ISSUE_PAGES),
				PDFPreferencesData.getCurrentProgress(wide, "b_1008"));
	}

	/** Zooms the page as a double tap does, which queues a load of its sharp part. */
	static void zoom(MuPDFActivity reader) {
		PDFReaderView page = (PDFReaderView) pageView(pages(reader), pages(reader).getMCurScreen());
		page.ondoubleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		// Follows the double tap with an ACTION_UP touch event on the same page.
		page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	@Test
	public void zoomLoadsEndWithTheZoomAndTheReader() throws Exception {
		DownloadTest.downloadOriginal("b_1008");
		ActivityController<MuPDFActivity> quick = openFromShelf("b_1008");
		waitUntil("the page drawn", () -> OnlineReaderTest.showsRenderedPage(pageView(pages(quick.get()), 0)));
		// zoomed out again within the zoom's wait for its sharp part: no sharp part is rendered
		zoom(quick.get());
		zoom(quick.get());
		assertFalse(pages(quick.get()).getZoom());
		TestSupport.settle(300);
		// After the wait, no sharp-part load may be held in mDrawHdEntire, because the zoom was
		// undone in time.
		Object sharpLoad = ReflectionHelpers.getField(pages(quick.get()), "mDrawHdEntire");
		assertEquals(null, sharpLoad);
		// closed within that wait
		zoom(quick.get());
		// Destroying the reader right after a zoom must end its pending load; the settle lets any
		// leftover work run before the next reader opens.
		quick.pause().stop().destroy();
		TestSupport.settle(300);

		// closed while the sharp part renders
		ActivityController<MuPDFActivity> slow = openFromShelf("b_1008");
		waitUntil("the page drawn", () -> OnlineReaderTest.showsRenderedPage(pageView(pages(slow.get()), 0)));
		// Gives the first page's loading time to finish before the zoom.
		TestSupport.settle(1000);
		MuPDFCore core = ReflectionHelpers.getField(slow.get(), "core");
		PDDocument document = ReflectionHelpers.getField(core, "document");
		// Holding the core's monitor while zooming and closing stalls any render that locks the
		// core, so the reader is destroyed before such a render can finish.
		synchronized (core) {
			zoom(slow.get());
			TestSupport.settle(300);
			slow.pause().stop().destroy();
		}
		// Once the monitor is released, the PDFBox document behind the core must end up closed.
		waitUntil("the document closed", () -> document.getDocument().isClosed());
	}

	@Test
	public void fileThatCannotBeOpenedSaysSoAndLeaves() throws Exception {
		String path = ConstantUtil.getFileNamePath("b_3001");
		// Writes text that is not a PDF to where the issue file is stored.
		ConstantUtil.creatFile(path);
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write("not a pdf at all".getBytes("UTF-8"));
		}
		// The intent is built by hand with the extras the reader reads, because no shelf entry
		// exists for this issue.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuPDFActivity.class)
				.putExtra("magId", "b_3001").putExtra("title", "broken").putExtra("path", path).putExtra("url", "");
		MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
		// An unreadable file must raise the toast and finish the reader during setup.
		assertEquals("文件无法打开，删除后重新下载！", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());

		// a PDF without pages
		String emptyPath = ConstantUtil.getFileNamePath("b_3002");
		ConstantUtil.creatFile(emptyPath);
		// A PDFBox document saved with no pages must be refused the same way as an unreadable
		// file.
		try (PDDocument empty = new PDDocument()) {
			empty.save(emptyPath);
		}
		ShadowToast.reset();
		MuPDFActivity again = Robolectric.buildActivity(MuPDFActivity.class,
				new Intent(intent).putExtra("magId", "b_3002").putExtra("path", emptyPath)).setup().get();
		assertEquals("文件无法打开，删除后重新下载！", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
	}
}
