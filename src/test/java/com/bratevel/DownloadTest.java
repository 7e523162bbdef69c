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

import magazine.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@After
	public void tearDown() throws Exception {
		MagazineServer.get().failingPaths.clear();
		TestSupport.resetSdk();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Toggles the decode protection of a file, as the reader does. */
	static void toggle(String path) {
		AndroidCode code = AndroidCode.getInstance();
		code.op(path, code.os(CommonBaseUtil.getUdid(app())));
	}

	static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	/** From the launcher (signed in) to a finished download of the issue's original. */
	static void downloadOriginal(String magId) throws Exception {
		LocalShelfTest.startDownload(magId, R.id.at_mag_add_local_tv);
		DBHanlderDao dao = DBHanlderDao.getInstance(app());
		waitUntil("the download", () -> dao.getOffmagzineById(magId).getState() == FileDownManager.DOWN_OVER);
	}

	@Test
	public void originalIsDownloadedRecordedAndProtected() throws Exception {
		downloadOriginal("b_1002");
		String path = ConstantUtil.getFileNamePath("b_1002");
		assertEquals(path, DBHanlderDao.getInstance(app()).getOffmagzineById("b_1002").getPath());
		byte[] served = MagazineServer.issuePdf("b_1002");
		byte[] protectedCopy = read(path);
		assertEquals(served.length, protectedCopy.length);
		assertFalse(new String(protectedCopy, 0, 4, "ISO-8859-1").equals("%PDF"));

		toggle(path);
		assertArrayEquals(served, read(path));
		toggle(path);
		assertArrayEquals(protectedCopy, read(path));
	}

	@Test
	public void downloadNeedsTheHostsSignIn() throws Exception {
		MagDetailActivity detail = OnlineReaderTest.loadedDetail("b_1002");
		detail.findViewById(R.id.at_mag_add_local_tv).performClick();
		assertEquals("您还未登录不能下载", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(DBHanlderDao.getInstance(app()).getOffmagzineById("b_1002"));
	}

	@Test
	public void resumedDownloadAppendsTheRestByRange() throws Exception {
		MagazineServer.get();
		byte[] served = MagazineServer.issuePdf("b_1004");
		String path = ConstantUtil.getFileNamePath("b_1004");
		ConstantUtil.creatFile(path);
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(served, 0, 1000);
		}
		FileDownLoad task = new FileDownLoad(app(), "b_1004",
				MagazineServer.des("http://file.magazine.example/pdf/b_1004.pdf"), path, true, 20);
		task.run();
		toggle(path);
		assertArrayEquals(served, read(path));
	}

	@Test
	public void managerRunsTwoDownloadsAtATime() throws Exception {
		MagazineServer.get();
		FileDownManager manager = FileDownManager.getInstance();
		FileDownLoad[] tasks = new FileDownLoad[3];
		for (int i = 0; i < 3; i++) {
			String id = "b_101" + i;
			tasks[i] = new FileDownLoad(app(), id, MagazineServer.des("http://file.magazine.example/pdf/" + id + ".pdf"),
					ConstantUtil.getFileNamePath(id), true, 20);
		}
		for (FileDownLoad task : tasks) {
			manager.addTask(task);
		}
		assertEquals(FileDownManager.DOWN_ING, manager.getTaskStutes(tasks[0]));
		assertEquals(FileDownManager.DOWN_ING, manager.getTaskStutes(tasks[1]));
		assertEquals(FileDownManager.DOWN_WAIT, manager.getTaskStutes(tasks[2]));
		assertFalse(manager.getStartDown());
		waitUntil("all three", () -> Arrays.stream(tasks).allMatch(t -> manager.getFileDownLoad(t.getKey()) == null));
		assertTrue(manager.getStartDown());
		assertEquals(MagazineServer.issuePdf("b_1012").length, new File(ConstantUtil.getFileNamePath("b_1012")).length());
	}
}
