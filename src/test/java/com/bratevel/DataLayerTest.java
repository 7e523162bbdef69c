/*
 * Robolectric tests of the data layer against a stub magazine server. The first test checks that
 * list answers are cached to a file, fetched again once stale and read from the cache while the
 * server is stopped. The second checks that a server error comes back as status 0 with its message
 * and is not cached, and that ResultHandler gives null for text that is not JSON.
 */
package com.bratevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratevel.common.bean.InfoEntryBean;
import com.bratevel.common.bean.MagzineBean;
import com.bratevel.common.handler.ResultHandler;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.common.util.ConstantUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import magazine.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@After
	public void tearDown() throws Exception {
		MagazineServer.get();
		TestSupport.resetSdk();
	}

	@Test
	public void listIsCachedRefreshedWhenStaleAndServedFromCacheWhenServerIsDown() throws Exception {
		MagazineServer server = MagazineServer.get();
		LoadDataManager manager = LoadDataManager.getInstance(RuntimeEnvironment.getApplication());
		InfoEntryBean online = manager.getNewInfoEntryBean("0", ConstantUtil.NEWEST);
		// The cache name joins the key and the list type under getMagList's maglist_ prefix.
		File cache = new File(ConstantUtil.getMagList("0_" + ConstantUtil.NEWEST));
		assertTrue(cache.exists());
		// the download answer names the 图文 package's type
		assertEquals("zip", manager.getOfflineMagBean("b_1001").omsbean.getXtype_tuwen());

		// a stale cache is fetched again and rewritten
		cache.setLastModified(0);
		manager.getNewInfoEntryBean("0", ConstantUtil.NEWEST);
		// A fresh rewrite moves the modification time to now; allowing up to a minute leaves room
		// for a slow run.
		assertTrue(System.currentTimeMillis() - cache.lastModified() < 60000);

		// stale again, and the server can't be reached: the cached copy is shown
		cache.setLastModified(0);
		server.stop();
		InfoEntryBean offline = manager.getNewInfoEntryBean("0", ConstantUtil.NEWEST);
		assertEquals(1, offline.status);
		assertEquals(online.ibLists.size(), offline.ibLists.size());
		assertEquals(online.ibLists.get(0).magazineId, offline.ibLists.get(0).magazineId);
		assertEquals(online.nexturl, offline.nexturl);

		// nothing cached and no server: no data at all
		assertNull(manager.getMagzineBean("b_1001"));
	}

	@Test
	public void serverErrorIsReportedAndNotCached() throws Exception {
		MagazineServer.get();
		LoadDataManager manager = LoadDataManager.getInstance(RuntimeEnvironment.getApplication());
		// The stub answers this id with an error.
		MagzineBean unknown = manager.getMagzineBean("b_9999");
		assertEquals(0, unknown.status);
		assertEquals("期刊不存在", unknown.error);
		// An error answer must not be written to the cache path.
		assertFalse(new File(ConstantUtil.getMagzineDes("b_9999")).exists());

		ResultHandler results = new ResultHandler();
		// Text that is not JSON gives null, while JSON with status 0 still gives a bean that
		// carries the error.
		assertNull(results.getInfoEntryBean("<html>bad gateway</html>"));
		assertEquals("no", results.getInfoEntryBean("{\"status\":0,\"error\":\"no\"}").error);
	}
}
