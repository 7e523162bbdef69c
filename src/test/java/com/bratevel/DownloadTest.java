/*
 * Drives the magazine download path end to end under Robolectric: a detail screen's download
 * button, FileDownLoad tasks run directly or through FileDownManager, and the file and
 * DBHanlderDao record each run leaves behind. Every test shares the one MagazineServer, whose
 * failing, slow, no-range and no-length path sets change how it answers particular files. tearDown
 * empties those sets and resets the SDK, so one test's setup never reaches the next. Finished
 * files are stored protected; toggle flips that protection so a test can compare the disk bytes
 * with what the server served.
 */
package com.bratevel;

import static com.bratevel.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.android.bratevel.AndroidCode;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownLoad;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.util.CommonBaseUtil;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.bratevel.magsdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import magazine.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@After
	public void tearDown() throws Exception {
		// The same MagazineServer instance serves every test in the run, so any path a test put in
		// its sets would keep changing answers for later tests unless cleared here.
		MagazineServer server = MagazineServer.get();
		server.failingPaths.clear();
		server.slowPaths.clear();
		server.noRangePaths.clear();
		server.noLengthPaths.clear();
		TestSupport.resetSdk();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Toggles the decode protection of a file, as the reader does. */
	static void toggle(String path) {
		AndroidCode code = AndroidCode.getInstance();
		// Applying this twice to the same file gives back the bytes it started with, which the
		// first test relies on.
		code.op(path, code.os(CommonBaseUtil.getUdid(app())));
	}

	static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	/** From the launcher (signed in) to a finished download of the issue's original. */
	static void downloadOriginal(String magId) throws Exception {
		// startDownload goes through the launcher first, which gives the signed-in state a
		// download needs.
		LocalShelfTest.startDownload(magId, R.id.at_mag_add_local_tv);
		DBHanlderDao dao = DBHanlderDao.getInstance(app());
		// Polls the stored record rather than the shelf, so this returns only once the manager has
		// marked the record DOWN_OVER.
		waitUntil("the download", () -> dao.getOffmagzineById(magId).getState() == FileDownManager.DOWN_OVER);
	}

	@Test
	public void originalIsDownloadedRecordedAndProtected() throws Exception {
		downloadOriginal("b_1002");
		String path = ConstantUtil.getFileNamePath("b_1002");
		assertEquals(path, DBHanlderDao.getInstance(app()).getOffmagzineById("b_1002").getPath());
		byte[] served = MagazineServer.issuePdf("b_1002");
		byte[] protectedCopy = read(path);
		// The protected copy keeps the served length, so the protection changes bytes in place
		// without adding or dropping any.
		assertEquals(served.length, protectedCopy.length);
		// ISO-8859-1 maps each byte to exactly one char, so the first four bytes are compared one
		// to one with the PDF signature.
		assertFalse(new String(protectedCopy, 0, 4, "ISO-8859-1").equals("%PDF"));

		// One toggle turns the stored copy back into the served bytes, and a second one restores
		// the exact protected copy, so the protection is its own inverse.
		toggle(path);
		assertArrayEquals(served, read(path));
		toggle(path);
		assertArrayEquals(protectedCopy, read(path));
	}

	@Test
	public void downloadNeedsTheHostsSignIn() throws Exception {
		// Unlike downloadOriginal, this skips TestSupport.launchHome, so the button is pressed
		// without the sign-in that path provides.
		MagDetailActivity detail = OnlineReaderTest.loadedDetail("b_1002");
		detail.findViewById(R.id.at_mag_add_local_tv).performClick();
		assertEquals("您还未登录不能下载", ShadowToast.getTextOfLatestToast());
		// Refusing happens before the network confirmation dialog, and no record is saved for the
		// issue.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(DBHanlderDao.getInstance(app()).getOffmagzineById("b_1002"));
	}

	static FileDownLoad task(String id, boolean resume) throws Exception {
		// In these tests, resume is true where bytes already on disk are expected to be kept.
		return new FileDownLoad(app(), id, MagazineServer.des("http://file.magazine.example/pdf/" + id + ".pdf"),
				ConstantUtil.getFileNamePath(id), resume, 20);
	}

	/** Resumes a download whose first 1000 bytes are on disk; the result is the served file. */
	private static void resumeFrom1000(String id) throws Exception {
		byte[] served = MagazineServer.issuePdf(id);
		String path = ConstantUtil.getFileNamePath(id);
		ConstantUtil.creatFile(path);
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The 1000-byte prefix is written as plain served bytes; the check after one toggle
			// passes only if the finished file ends up wholly in the protected form a fresh
			// download has.
			out.write(served, 0, 1000);
		}
		// run is called on the test thread, so the file is complete when it returns and no wait is
		// needed.
		task(id, true).run();
		toggle(path);
		assertArrayEquals(served, read(path));
	}

	@Test
	public void resumedDownloadAppendsTheRestByRange() throws Exception {
		MagazineServer server = MagazineServer.get();
		// An ordinary answer to the range request: only the bytes after the first 1000.
		resumeFrom1000("b_1004");
		// a server that sends the whole file again, or sends the rest without its length
		server.noRangePaths.add("/pdf/b_1014.pdf");
		// If the whole body sent again were appended after the 1000 bytes already written, the
		// file would come out 1000 bytes longer than served and fail the array comparison.
		resumeFrom1000("b_1014");
		server.noLengthPaths.add("/pdf/b_1015.pdf");
		resumeFrom1000("b_1015");
	}

	/** What a task tells its listener, in order. */
	private static List<String> events(FileDownLoad task) {
		// Listener calls can come from a download thread while the test thread reads the list in
		// waitUntil, so a copy-on-write list avoids concurrent modification.
		List<String> events = new CopyOnWriteArrayList<String>();
		task.setIFileDownLoad(new FileDownLoad.IFileDownLoad() {
			public void prepareTask(FileDownLoad fd, String id) {
				events.add("prepare");
			}

			public void getprogress(String id, int progress, String size) {
				// Progress is recorded once however often it fires, so the list compares event
				// kinds in order, not call counts.
				if (!events.contains("progress")) {
					events.add("progress");
				}
			}

			public void complateTask(FileDownLoad fd) {
				events.add("complete");
			}

			public void loaderror(FileDownLoad fd, String error) {
				events.add("error");
			}
		});
		return events;
	}

	@Test
	public void unreachableServerIsAnErrorAndAPauseIsNeither() throws Exception {
		MagazineServer server = MagazineServer.get();
		server.stop();
		// With the server stopped, both a fresh and a resumed task must report prepare then error,
		// and never complete.
		for (boolean resume : new boolean[] { false, true }) {
			FileDownLoad task = task("b_1013", resume);
			List<String> events = events(task);
			task.run();
			assertEquals(Arrays.asList("prepare", "error"), events);
		}

		// This part needs a reachable server again, obtained through MagazineServer.get(); the
		// slow path keeps the transfer going long enough to cancel it midway.
		MagazineServer.get().slowPaths.add("/pdf/b_1013.pdf");
		FileDownLoad task = task("b_1013", true);
		List<String> events = events(task);
		// The task runs on its own thread because a slow download would otherwise block the test
		// until it finished.
		Thread run = new Thread(task);
		run.start();
		waitUntil("progress", () -> events.contains("progress"));
		task.cancelTask();
		run.join();
		// A cancel after progress ends the run without calling either complateTask or loaderror.
		assertEquals(Arrays.asList("prepare", "progress"), events);
	}

	@Test
	public void downloadRestartedWhileItsCancelledRunGoesOnIsWrittenOnce() throws Exception {
		MagazineServer.get().slowPaths.add("/pdf/b_1016.pdf");
		FileDownManager manager = FileDownManager.getInstance();
		String path = ConstantUtil.getFileNamePath("b_1016");
		manager.addTask(task("b_1016", true));
		// Waiting for bytes on disk ensures the first run is writing before it is cancelled.
		waitUntil("the first bytes", () -> new File(path).length() > 0);
		manager.cancelTask("b_1016");
		// The restart comes straight after the cancel, while the cancelled run may still be inside
		// its slow transfer, so two runs can overlap on the same file.
		manager.startTask("b_1016");
		MagazineServer.get().slowPaths.clear();
		waitUntil("the download", () -> manager.getFileDownLoad("b_1016") == null);
		// Extra time for the cancelled run's thread to finish any late write before the file is
		// checked.
		TestSupport.settle(1500);
		toggle(path);
		// The toggled file must equal the served one exactly, so bytes written by both runs, or
		// written twice, would fail the comparison.
		assertArrayEquals(MagazineServer.issuePdf("b_1016"), read(path));
	}

	@Test
	public void managerRunsTwoDownloadsAtATime() throws Exception {
		// The server is obtained before any task tries to connect.
		MagazineServer.get();
		FileDownManager manager = FileDownManager.getInstance();
		FileDownLoad[] tasks = new FileDownLoad[3];
		for (int i = 0; i < 3; i++) {
			// i from 0 to 2 gives the ids b_1010, b_1011 and b_1012.
			String id = "b_101" + i;
			tasks[i] = new FileDownLoad(app(), id, MagazineServer.des("http://file.magazine.example/pdf/" + id + ".pdf"),
					ConstantUtil.getFileNamePath(id), true, 20);
		}
		for (FileDownLoad task : tasks) {
			manager.addTask(task);
		}
		// Right after the three adds, only the first two run and the third waits, so at most two
		// downloads run at once.
		assertEquals(FileDownManager.DOWN_ING, manager.getTaskStatus(tasks[0]));
		assertEquals(FileDownManager.DOWN_ING, manager.getTaskStatus(tasks[1]));
		assertEquals(FileDownManager.DOWN_WAIT, manager.getTaskStatus(tasks[2]));
		// getStartDown stays false while downloads are active and turns true once all three are
		// gone from the manager.
		assertFalse(manager.getStartDown());
		// The manager drops a task once it finishes, so a null lookup for all three marks the end.
		waitUntil("all three", () -> Arrays.stream(tasks).allMatch(t -> manager.getFileDownLoad(t.getKey()) == null));
		assertTrue(manager.getStartDown());
		// The full length of the third file shows the waiting task ran once a slot freed.
		assertEquals(MagazineServer.issuePdf("b_1012").length, new File(ConstantUtil.getFileNamePath("b_1012")).length());
	}
}
