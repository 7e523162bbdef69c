/*
 * Covers the offline shelf, LocalMagActivity. A download started from a detail screen shows
 * progress on its shelf cell and pauses or resumes when the cell is tapped. A failed download is
 * left paused and is queued again when the SDK next starts. Stored copies can be sorted through a
 * popup and deleted in edit mode. Shelf contents come from DBHanlderDao records, written by real
 * downloads or planted by downloaded. state reads a record's state straight from the database, so
 * waits do not hang on the grid redrawing. startDownload and onlyItem are shared with
 * DownloadTest.
 */
package com.bratevel;

import static com.bratevel.TestSupport.next;
import static com.bratevel.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratevel.common.base.BratevelMagSdk;
import com.bratevel.common.bean.OfflineMagSubBean;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.doolandbasesdk.LocalMagActivity;
import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.bratevel.magsdk.R;
import com.bratevel.reader.mupdf.activity.MuPDFActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import magazine.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class LocalShelfTest {

	@After
	public void tearDown() throws Exception {
		MagazineServer.get().failingPaths.clear();
		MagazineServer.get().slowPaths.clear();
		TestSupport.resetSdk();
	}

	static DBHanlderDao dao() {
		return DBHanlderDao.getInstance(DownloadTest.app());
	}

	static int state(String id) {
		return dao().getOffmagzineById(id).getState();
	}

	static int icon(View item) {
		ImageView down = (ImageView) item.findViewById(R.id.grid_local_info_item_down_iv);
		// Robolectric records the resource a drawable was made from, so the cell's icon is
		// compared with R.drawable ids.
		return shadowOf(down.getDrawable()).getCreatedFromResId();
	}

	/** Starts a download from the detail screen (off Wi-Fi, so it asks first) and returns the shelf it opens. */
	static LocalMagActivity startDownload(String magId, int button) throws Exception {
		// Launching home first gives the sign-in that a download needs.
		TestSupport.launchHome();
		TestSupport.network(false);
		MagDetailActivity detail = OnlineReaderTest.loadedDetail(magId);
		detail.findViewById(button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the confirmation that the off-Wi-Fi download raises is what starts it.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the shelf", () -> shadowOf(detail).peekNextStartedActivity() != null);
		// The detail screen closes itself as it hands over to the shelf.
		assertTrue(detail.isFinishing());
		return next(detail, LocalMagActivity.class);
	}

	static View onlyItem(LocalMagActivity shelf) {
		GridView grid = (GridView) shelf.findViewById(R.id.at_periodical_gv);
		// Waits for the grid to lay out exactly one cell before returning it.
		waitUntil("the item", () -> grid.getChildCount() == 1);
		return grid.getChildAt(0);
	}

	@Test
	public void shelfShowsProgressAndPausesAndResumesByRange() throws Exception {
		// A slow path keeps the transfer running, so the progress seen lies strictly between 0%
		// and 100%.
		MagazineServer.get().slowPaths.add("/pdf/b_1006.pdf");
		LocalMagActivity shelf = startDownload("b_1006", R.id.at_mag_add_local_tv);
		View item = onlyItem(shelf);
		assertEquals("Style生活2026年第2期",
				((TextView) item.findViewById(R.id.grid_local_info_item_title_tv)).getText().toString());
		View progress = item.findViewById(R.id.grid_local_info_item_progress_view);
		waitUntil("progress", () -> {
			// The bar keeps its progress as text in a private field, read here by reflection and
			// compared with strings like 0%.
			Object p = ReflectionHelpers.getField(progress, "progress");
			return p != null && !p.equals("0%") && !p.equals("100%");
		});
		assertEquals(R.drawable.bratevel_iv_pause, icon(item));

		item.performClick();
		// The tap pauses the download at once: the record is DOWN_PAUSE and the icon switches to
		// the download one.
		assertEquals(FileDownManager.DOWN_PAUSE, state("b_1006"));
		assertEquals(R.drawable.bratevel_iv_download, icon(item));
		String path = ConstantUtil.getFileNamePath("b_1006");
		// Gives the transfer time to stop writing, so the length read is the paused size.
		TestSupport.settle(300);
		long partial = new File(path).length();
		assertTrue(partial > 0 && partial < MagazineServer.issuePdf("b_1006").length);

		// the bar follows a new width: the fill keeps its share of it
		TestSupport.settle(300);
		int width = progress.getWidth();
		int filled = filledWidth(progress);
		// If the bar were 200 px wide with 80 px filled, laying it out 400 px wide must give 160
		// px, within 3 px for rounding.
		progress.layout(0, 0, 2 * width, progress.getHeight());
		assertEquals(2 * filled, filledWidth(progress), 3);

		MagazineServer.get().slowPaths.clear();
		// With the slow path cleared, the second tap resumes the download from the bytes already
		// on disk.
		item.performClick();
		assertEquals(R.drawable.bratevel_iv_pause, icon(item));
		// The download icon is hidden once a copy is finished.
		waitUntil("the finished download", () -> state("b_1006") == FileDownManager.DOWN_OVER
				&& item.findViewById(R.id.grid_local_info_item_down_iv).getVisibility() == View.GONE);
		DownloadTest.toggle(path);
		assertArrayEquals(MagazineServer.issuePdf("b_1006"), DownloadTest.read(path));
	}

	/** How far the bar's fill reaches from its left edge, in pixels. */
	static int filledWidth(View bar) {
		// The bar is drawn into an off-screen bitmap so its pixels can be read.
		Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(shot));
		int fill = bar.getResources().getColor(R.color.red_press_color);
		int x = 1;
		// Scanning starts at x = 1 along the middle row and stops at the first pixel that isn't
		// the fill colour; fill from x = 1 to 79 gives 80, and a bar with no fill gives 1, not 0.
		while (x < shot.getWidth() && shot.getPixel(x, shot.getHeight() / 2) == fill) {
			x++;
		}
		return x;
	}

	@Test
	public void downloadFinishedOffScreenOpensWhenItsRowIsTappedLater() throws Exception {
		for (int i = 0; i < 9; i++) {
			// Nine finished copies, b_220 to b_228, fill enough rows that the new download's cell
			// can be scrolled out of view.
			downloaded("b_22" + i, "Old" + i, "000" + i, "1");
		}
		MagazineServer.get().slowPaths.add("/pdf/b_1006.pdf");
		LocalMagActivity shelf = startDownload("b_1006", R.id.at_mag_add_local_tv);
		GridView grid = (GridView) shelf.findViewById(R.id.at_periodical_gv);
		// The new download sorts first, ahead of the nine planted copies.
		assertEquals("b_1006", ((OfflineMagSubBean) grid.getAdapter().getItem(0)).getFileId());
		grid.setSelection(grid.getAdapter().getCount() - 1);
		// A first visible position above 2 means the row holding the new download is off screen
		// while it finishes.
		waitUntil("the first row off screen", () -> grid.getFirstVisiblePosition() > 2);
		MagazineServer.get().slowPaths.clear();
		waitUntil("the finished download", () -> state("b_1006") == FileDownManager.DOWN_OVER);
		// Lets the finish reach the shelf before its row is brought back.
		TestSupport.settle(200);

		grid.setSelection(0);
		waitUntil("the first row", () -> grid.getFirstVisiblePosition() == 0 && grid.getChildCount() > 0);
		// The cell rebuilt after the scroll must reflect the finish it missed: tapping it opens
		// the reader instead of pausing a download.
		grid.getChildAt(0).performClick();
		// The state stays DOWN_OVER, so the tap was not taken as a pause.
		assertEquals(FileDownManager.DOWN_OVER, state("b_1006"));
		assertEquals(MuPDFActivity.class.getName(),
				shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedDownloadIsPausedAndRequeuedAtTheNextStart() throws Exception {
		MagazineServer.get().failingPaths.add("/pdf/b_1007.pdf");
		LocalMagActivity shelf = startDownload("b_1007", R.id.at_mag_add_local_tv);
		View item = onlyItem(shelf);
		// A failed transfer leaves the record paused, with the download icon on its cell.
		waitUntil("the failure", () -> state("b_1007") == FileDownManager.DOWN_PAUSE
				&& icon(item) == R.drawable.bratevel_iv_download);

		// the next start: the unfinished download is queued again, paused
		shelf.finish();
		BratevelMagSdk.destroy();
		// Destroying and initialising the SDK again acts as a new start of the app.
		BratevelMagSdk.init(DownloadTest.app());
		FileDownManager manager = FileDownManager.getInstance();
		assertNotNull(manager.getFileDownLoad("b_1007"));
		// The unfinished download is rebuilt from its record and queued paused; it does not start
		// by itself.
		assertEquals(FileDownManager.DOWN_PAUSE, manager.getTaskStatus(manager.getFileDownLoad("b_1007")));

		MagazineServer.get().failingPaths.clear();
		// A fresh shelf is built after the restart, since the old one was finished.
		LocalMagActivity again = Robolectric.buildActivity(LocalMagActivity.class).setup().get();
		View requeued = onlyItem(again);
		// Tapping the paused cell resumes the download, which now succeeds.
		requeued.performClick();
		waitUntil("the finished download", () -> state("b_1007") == FileDownManager.DOWN_OVER);
	}

	private static void downloaded(String id, String title, String createDate, String readTime) throws Exception {
		OfflineMagSubBean osb = new OfflineMagSubBean();
		osb.setFileId(id);
		osb.setTitle(title);
		osb.setCreateDate(createDate);
		osb.setState(FileDownManager.DOWN_OVER);
		osb.setPath(ConstantUtil.getFileNamePath(id));
		// creatFile runs before the stream opens, and opening then closing the stream leaves an
		// empty file at the stored path.
		ConstantUtil.creatFile(osb.getPath());
		new FileOutputStream(osb.getPath()).close();
		dao().saveOfflineMagSubBean(osb);
		// The reading time is set through a separate call after the record is saved.
		dao().updateReadTime(id, readTime);
	}

	static String titles(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Titles are joined with single spaces and the result trimmed, so a blank title at
			// either end disappears from the string.
			sb.append(((OfflineMagSubBean) grid.getAdapter().getItem(i)).getTitle()).append(' ');
		}
		return sb.toString().trim();
	}

	private static void order(LocalMagActivity shelf, int id) {
		shelf.findViewById(R.id.at_local_paixu_tv).performClick();
		// The sort options live in a popup, taken from Robolectric's record of the latest one
		// shown.
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
		// Gives the grid time to redraw in the new order.
		TestSupport.settle(200);
	}

	@Test
	public void shelfSortsAndDeletesTheSelectedCopies() throws Exception {
		downloaded("b_2001", "Zoo动物", "1", "300");
		downloaded("b_2002", "北京Beijing", "3", "100");
		downloaded("b_2003", "Apple苹果", "2", "200");
		LocalMagActivity shelf = Robolectric.buildActivity(LocalMagActivity.class).setup().get();
		GridView grid = (GridView) shelf.findViewById(R.id.at_periodical_gv);
		// The first order is by creation date, newest first: 3, 2, 1.
		assertEquals("北京Beijing Apple苹果 Zoo动物", titles(grid));
		order(shelf, R.id.view_name_tv);
		// By name, the title starting with a Chinese character lands between the A and Z titles,
		// though its first character's code point lies above Z.
		assertEquals("Apple苹果 北京Beijing Zoo动物", titles(grid));
		order(shelf, R.id.view_yuedu_tv);
		// This order follows reading time, highest first: 300, 200, 100.
		assertEquals("Zoo动物 Apple苹果 北京Beijing", titles(grid));
		order(shelf, R.id.view_time_tv);
		assertEquals("北京Beijing Apple苹果 Zoo动物", titles(grid));

		TextView edit = (TextView) shelf.findViewById(R.id.at_local_right);
		assertEquals("编辑", edit.getText().toString());
		waitUntil("items", () -> grid.getChildCount() == 3);
		// A long press switches the shelf into edit mode: the right-hand text changes and the
		// delete button appears.
		grid.getChildAt(0).performLongClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.at_local_second).getVisibility());
		TestSupport.settle(100);
		// After the date sort, the first and third cells are b_2002 and b_2001, the two selected
		// for deletion.
		grid.getChildAt(0).performClick();
		grid.getChildAt(2).performClick();
		shelf.findViewById(R.id.at_local_second).performClick();
		// Deletion waits for the confirmation dialog's OK button.
		ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
		waitUntil("the deletion", () -> grid.getAdapter().getCount() == 1);
		assertEquals("Apple苹果", titles(grid));
		// The parent folder is gone too, so deleting removes the issue's whole folder, not only
		// its file.
		assertFalse(new File(ConstantUtil.getFileNamePath("b_2002")).getParentFile().exists());
		assertFalse(new File(ConstantUtil.getFileNamePath("b_2001")).getParentFile().exists());
		assertTrue(new File(ConstantUtil.getFileNamePath("b_2003")).exists());
		// The database record is removed with the file.
		assertEquals(null, dao().getOffmagzineById("b_2001"));

		// a blank title sorts first by name
		downloaded("b_2004", "  ", "4", "400");
		order(shelf, R.id.view_name_tv);
		// The blank title sorts ahead of every other title when ordered by name.
		assertEquals("b_2004", ((OfflineMagSubBean) grid.getAdapter().getItem(0)).getFileId());
		// b_2004 comes first but its title is only spaces, so the trimmed string shows just the
		// other title.
		assertEquals("Apple苹果", titles(grid));
	}
}
