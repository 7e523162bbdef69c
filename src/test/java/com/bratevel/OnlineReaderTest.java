/*
 * Robolectric tests for the online trial reader and its page downloader, run against
 * MagazineServer, whose failingPaths and slowPaths sets hold request paths that tests make fail or
 * answer slowly. Tests reach the reader through a loaded detail screen and use waitUntil for
 * asynchronous work. They judge rendering by drawing a page view into a bitmap and sampling its
 * pixels. download and the failure test drive OnlineDownManager directly with beans built by page,
 * and pageFile maps such a bean to the local path the manager writes.
 */
package com.bratevel;

import static com.bratevel.TestSupport.next;
import static com.bratevel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.common.bean.OnlieMagzineSubBean;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.bratevel.doolandbasesdk.OnlineReaderActivity;
import com.bratevel.magsdk.R;
import com.bratevel.online.down.AsyncTaskToOnline;
import com.bratevel.online.down.OnlineDownManager;
import com.bratevel.view.online.mupdf.PDFOnlineViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import magazine.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineReaderTest {

	/**
	 * Runs after every test so a failing or slow path added through get() does not carry into the
	 * next test, and resetSdk runs after that.
	 */
	@After
	public void tearDown() throws Exception {
		MagazineServer.get().failingPaths.clear();
		MagazineServer.get().slowPaths.clear();
		TestSupport.resetSdk();
	}

	/** True when the view shows a stand-in PDF page: its red band on white (thumbnails are never that red). */
	/** The colour of the band at the top of each stand-in page. */
	static boolean isBand(int c) {
		// A colour counts as the band only when each of its red, green and blue channels is within
		// 11 of the band's value; the comparison is strictly less than 12, so a red of 0xD2 + 11
		// passes and 0xD2 + 12 fails.
		return Math.abs(Color.red(c) - 0xD2) < 12 && Math.abs(Color.green(c) - 0x32) < 12
				&& Math.abs(Color.blue(c) - 0x2D) < 12;
	}

	/**
	 * Returns true only when at least one sampled pixel matches the band and at least one is
	 * exactly white, so a blank page, an all-white page or a thumbnail all return false.
	 */
	static boolean showsRenderedPage(View page) {
		// A view that is not laid out yet has a zero size, and createBitmap rejects zero
		// dimensions, so this returns false and lets a waitUntil caller keep polling.
		if (page.getWidth() == 0 || page.getHeight() == 0) {
			return false;
		}
		Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(shot));
		boolean band = false, white = false;
		// Samples every fourth pixel in each direction to keep the polling cheap; a 400 by 600
		// view gives 100 times 150, or 15000 samples.
		for (int y = 0; y < shot.getHeight(); y += 4) {
			for (int x = 0; x < shot.getWidth(); x += 4) {
				int c = shot.getPixel(x, y);
				band |= isBand(c);
				white |= c == Color.WHITE;
			}
		}
		return band && white;
	}

	/**
	 * Opens the detail screen through MagDetailTest and returns it only once the name view has
	 * text, which shows the detail response has been applied.
	 */
	static MagDetailActivity loadedDetail(String magId) throws Exception {
		MagDetailActivity detail = MagDetailTest.openDetail(magId).get();
		waitUntil("the details", () -> MagDetailTest.text(detail, R.id.at_mag_name_tv).length() > 0);
		return detail;
	}

	@Test
	public void onlineButtonOpensReaderThatRendersProtectedPagesAndPages() throws Exception {
		MagDetailActivity detail = loadedDetail("b_1001");
		detail.findViewById(R.id.at_mag_online_tv).performClick();
		// The click starts the reader only after asynchronous work, so the test waits for a
		// started intent before next() builds the activity from it.
		waitUntil("the reader to be started", () -> shadowOf(detail).peekNextStartedActivity() != null);
		OnlineReaderActivity reader = next(detail, OnlineReaderActivity.class);
		PDFOnlineViewGroup pages = (PDFOnlineViewGroup) shadowOf(reader).getContentView();
		waitUntil("page 1 rendered from its PDF", () -> showsRenderedPage(pages.getChildAt(0)));
		// The first page's file must be saved under the path ConstantUtil derives from the issue
		// id and the file name.
		assertTrue(new File(ConstantUtil.getMagOnlineByUrl("b_1001", "1.pdf")).exists());

		pages.moveRight();
		assertEquals(1, pages.getMCurScreen());
		waitUntil("page 2 rendered", () -> showsRenderedPage(pages.getChildAt(1)));
		// Clears the recorded toasts so the assertion below can only see a toast raised by the
		// next move.
		ShadowToast.reset();
		// Moving right from the second screen raises the toast asserted below.
		pages.moveRight();
		assertEquals("亲，在线试读仅能看前十页哦，如需阅读请登陆后放入期刊架下载阅读。", ShadowToast.getTextOfLatestToast());

		// Consumes the reader's next started intent, if there is one, before the back key is sent.
		shadowOf(reader).getNextStartedActivity();
		reader.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void issueWithoutOnlineReadingOrFailingListSaysSo() throws Exception {
		// b_1003 is served without online reading, so the button is gone; performClick still runs
		// its handler, which raises the toast.
		MagDetailActivity notOnline = loadedDetail("b_1003");
		assertEquals(View.GONE, notOnline.findViewById(R.id.at_mag_online_tv).getVisibility());
		notOnline.findViewById(R.id.at_mag_online_tv).performClick();
		assertEquals("本期刊不支持在线试读", ShadowToast.getTextOfLatestToast());

		// Makes the online-list request for b_1002 fail, so the click must end in the error toast
		// with no activity started.
		MagazineServer.get().failingPaths.add("/v1/Magazine/online/id/b_1002/");
		MagDetailActivity failing = loadedDetail("b_1002");
		failing.findViewById(R.id.at_mag_online_tv).performClick();
		waitUntil("the error toast", () -> "net error".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(failing).getNextStartedActivity());
	}

	@Test
	public void pagePasswordOpensTheServedFileAndNothingElseDoes() throws Exception {
		MagazineServer.get();
		// The activity is only built and never created, because only getPassWord is called on it.
		OnlineReaderActivity reader = org.robolectric.Robolectric.buildActivity(OnlineReaderActivity.class).get();
		File file = download("b_1002", 2);
		// The password derived for page 2 of b_1002 must open the downloaded page 2 file, which
		// holds one page.
		MuPDFCore core = new MuPDFCore(file.getPath(), reader.getPassWord("b_1002", 2));
		assertEquals(1, core.countPages());
		core.onDestroy();
		try {
			// A password derived for page 1 must not open the page 2 file; any exception from the
			// constructor counts as that refusal.
			new MuPDFCore(file.getPath(), reader.getPassWord("b_1002", 1));
			fail("the page of another number's password opened");
		} catch (Exception expected) {
		}
	}

	/**
	 * Builds the list bean the downloader reads: the page number plus PDF and PNG URLs whose paths
	 * end in /online/ followed by the issue id and the page number.
	 */
	static OnlieMagzineSubBean page(String magId, int page) {
		OnlieMagzineSubBean osb = new OnlieMagzineSubBean();
		osb.page = String.valueOf(page);
		osb.file_url = "http://file.magazine.example/online/" + magId + "/" + page + ".pdf";
		osb.small_pic_url = "http://file.magazine.example/online/" + magId + "/" + page + ".png";
		return osb;
	}

	/**
	 * Resolves where the manager stores a page by passing the bean's full file URL to
	 * getMagOnlineByUrl.
	 */
	static File pageFile(String magId, int page) {
		return new File(ConstantUtil.getMagOnlineByUrl(magId, page(magId, page).file_url));
	}

	/** Downloads one page file through the app's OnlineDownManager. */
	private static File download(String magId, int page) throws Exception {
		List<String> done = new ArrayList<String>();
		// Records every path reported through downComplete.
		OnlineDownManager manager = new OnlineDownManager(new AsyncTaskToOnline.IDownListener() {
			@Override
			public void downComplete(String path, String p, int flag) {
				done.add(path);
			}
		});
		List<OnlieMagzineSubBean> list = new ArrayList<OnlieMagzineSubBean>();
		list.add(page(magId, page));
		manager.setData(list, magId);
		manager.doTask();
		// The one bean is treated as done only after two downComplete calls; only then is its PDF
		// file checked.
		waitUntil("the page file", () -> done.size() == 2);
		File file = pageFile(magId, page);
		// Turns a missing file into a failed not-null assertion.
		assertNotNull(file.exists() ? file : null);
		return file;
	}

	@Test
	public void failedPageLeavesTheQueueAndIsFetchedWithTheNextData() throws Exception {
		MagazineServer server = MagazineServer.get();
		// Makes the first page's PDF request fail so the queue has to go on to the second page.
		server.failingPaths.add("/online/b_1005/1.pdf");
		OnlineDownManager manager = new OnlineDownManager((path, p, flag) -> {
		});
		List<OnlieMagzineSubBean> pages = Arrays.asList(page("b_1005", 1), page("b_1005", 2));
		manager.setData(pages, "b_1005");
		manager.doTask();
		// The second page arriving shows the failure did not stop the queue; the first page must
		// then leave neither a final file nor a temp file.
		waitUntil("the page after the failing one", () -> pageFile("b_1005", 2).exists());
		assertFalse(pageFile("b_1005", 1).exists());
		assertFalse(new File(ConstantUtil.getMagOnlineTempByUrl("b_1005", "1.pdf")).exists());

		// With the failure lifted, handing the same list over again must fetch the first page, so
		// a failed page is not counted as done.
		server.failingPaths.clear();
		manager.setData(pages, "b_1005");
		manager.doTask();
		waitUntil("the failed page", () -> pageFile("b_1005", 1).exists());
	}

	@Test
	public void pagesLeftWhenTheReaderPausedLoadWhenItResumes() throws Exception {
		MagazineServer server = MagazineServer.get();
		// Every trial page of b_1009 is made slow, so downloads are still pending when the reader
		// pauses.
		for (int p = 1; p <= MagazineServer.ONLINE_PAGES; p++) {
			server.slowPaths.add("/online/b_1009/" + p + ".pdf");
		}
		MagDetailActivity detail = loadedDetail("b_1009");
		detail.findViewById(R.id.at_mag_online_tv).performClick();
		waitUntil("the reader to be started", () -> shadowOf(detail).peekNextStartedActivity() != null);
		// The reader is built from the intent the detail screen started and taken through setup,
		// so it begins its downloads.
		ActivityController<OnlineReaderActivity> reader = Robolectric
				.buildActivity(OnlineReaderActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		TestSupport.settle(400);
		// Paused while the requests are still slow; once the slow paths are cleared and time
		// passes, the last page must still be missing, so a paused reader holds back its queue.
		reader.pause();
		server.slowPaths.clear();
		TestSupport.settle(500);
		assertFalse(pageFile("b_1009", MagazineServer.ONLINE_PAGES).exists());
		// After resume, every page file must appear; each page is waited for in turn.
		reader.resume();
		for (int p = 1; p <= MagazineServer.ONLINE_PAGES; p++) {
			final int n = p;
			waitUntil("page file " + p, () -> pageFile("b_1009", n).exists());
		}
	}
}
