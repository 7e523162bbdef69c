/*
 * Runs the offline tuwen flow of the app against the stub server. The first test starts a package
 * download from the local shelf, waits for the database row to reach DOWN_OVER and for index.json
 * to be unpacked, then follows the shelf item to the article list and on to the reader. It checks
 * that the reader's page script points at the unpacked image and not at its web address. The
 * second test makes a package that cannot be unpacked, expects the list's empty view, then opens
 * the reader on an article that is not in the package and expects its error view. Static SDK state
 * is reset after each test.
 */
package com.bratevel;

import static com.bratevel.TestSupport.next;
import static com.bratevel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bratevel.common.bean.ArticleSubBean;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.common.handler.ZipFileHandler;
import com.bratevel.common.offlinetw.ContentDataManager;
import com.bratevel.common.offlinetw.OfflineTwReadActivity;
import com.bratevel.common.offlinetw.OfflineTwlListActivity;
import com.bratevel.common.util.ConstantUtil;
import com.bratevel.common.view.WebGroupView;
import com.bratevel.doolandbasesdk.LocalMagActivity;
import com.bratevel.magsdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import magazine.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class TuwenOfflineTest {

	/**
	 * JUnit runs this even when the test fails, so a failure doesn't leave singletons behind for
	 * the next test.
	 */
	@After
	public void tearDown() throws Exception {
		TestSupport.resetSdk();
	}

	/**
	 * Page n is read from child n % 3 of the group, so page 4 comes from child 1. The result is
	 * the last URL the shadow WebView recorded, including javascript: calls, or null if nothing
	 * was loaded yet.
	 */
	static String pageScript(WebGroupView pages, int page) {
		return shadowOf((WebView) pages.getChildAt(page % 3).findViewById(R.id.web_layout_mwv)).getLastLoadedUrl();
	}

	/**
	 * Expects the reader's page group as the first child of parantLl; any other view there makes
	 * the cast throw.
	 */
	static WebGroupView pagesOf(android.app.Activity activity) {
		return (WebGroupView) ((ViewGroup) activity.findViewById(R.id.parantLl)).getChildAt(0);
	}

	@Test
	public void tuwenPackageIsDownloadedUnpackedAndReadOffline() throws Exception {
		LocalMagActivity shelf = LocalShelfTest.startDownload("b_1001", R.id.at_tuwen_add_local_tv);
		DBHanlderDao dao = DBHanlderDao.getInstance(RuntimeEnvironment.getApplication());
		// The download is polled in the database under the package id twb_1001, not the issue id
		// b_1001.
		waitUntil("the package", () -> dao.getOffmagzineById("twb_1001").getState() == FileDownManager.DOWN_OVER);
		assertEquals(ConstantUtil.getTwFileNamePath("twb_1001"), dao.getOffmagzineById("twb_1001").getPath());
		assertTrue(new File(ConstantUtil.getTwUnzipPath("twb_1001") + "index.json").exists());

		// A new shelf is built so that its list is read after the download has finished.
		shelf = Robolectric.buildActivity(LocalMagActivity.class).setup().get();
		View item = LocalShelfTest.onlyItem(shelf);
		assertEquals(View.VISIBLE, item.findViewById(R.id.item_pic_twtag_iv).getVisibility());
		item.performClick();
		OfflineTwlListActivity list = next(shelf, OfflineTwlListActivity.class);
		ListView articles = (ListView) list.findViewById(R.id.at_search_lv);
		// Four, because the stub server puts four articles in every package of an issue with
		// hasArt, and b_1001, the first issue of brand br1, has hasArt 1.
		waitUntil("the package's articles", () -> articles.getAdapter().getCount() == 4);
		assertEquals("Vogue时尚 文章Article 1", ((ArticleSubBean) articles.getAdapter().getItem(0)).title);
		// A non-empty adapter doesn't mean the ListView has laid out rows yet; getChildAt(0) would
		// be null before that.
		waitUntil("rows", () -> articles.getChildCount() > 0);
		articles.getChildAt(0).performClick();
		OfflineTwReadActivity read = next(list, OfflineTwReadActivity.class);
		// The address the stub gives the first article of b_1001: id a_1001_1, built from "a_",
		// "1001" and "_1".
		String media = "http://img.magazine.example/media/a_1001_1.png";
		// The package stores each image under the MD5 of its address, so this is the file that
		// unpacking should have written.
		String local = ConstantUtil.getTwMediaPath("twb_1001", ContentDataManager.getMD5(media));
		assertTrue(new File(local).exists());
		WebGroupView pages = pagesOf(read);
		// String.valueOf turns a null URL, meaning nothing has loaded yet, into "null", so
		// contains doesn't throw while waiting.
		waitUntil("the offline article", () -> String.valueOf(pageScript(pages, 0)).contains("javascript:getData"));
		String script = pageScript(pages, 0);
		// The script is the failure message, so a failing run shows what was loaded.
		assertTrue(script, script.contains(local));
		// The web address must be gone: the local path replaced it and wasn't just added next to
		// it.
		assertFalse(script.contains(media));
	}

	@Test
	public void brokenPackageListsNothingAndMissingArticleShowsTheErrorView() throws Exception {
		String zip = ConstantUtil.getTwFileNamePath("twb_1005");
		// Writes plain text where the package zip is expected, so unpacking must fail.
		new FileHandler().writeResultToFile(zip, "not a zip");
		assertFalse(ZipFileHandler.unZip(zip, ConstantUtil.getTwUnzipPath("twb_1005")));
		// Opens the list directly by package id, without the shelf or a download.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineTwlListActivity.class).putExtra("twId", "twb_1005");
		OfflineTwlListActivity list = Robolectric.buildActivity(OfflineTwlListActivity.class, intent).setup().get();
		// The empty view shows once reading the broken package has come up with no articles.
		waitUntil("the empty view", () -> list.findViewById(R.id.at_search_empty_tv).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) list.findViewById(R.id.at_search_lv)).getAdapter().getCount());

		// An article id that no package holds, so the reader can't find its file.
		ArticleSubBean gone = new ArticleSubBean();
		gone.articleId = "a_gone";
		gone.magazineId = "b_1005";
		gone.title = "gone";
		gone.magTitle = "gone";
		ArrayList<ArticleSubBean> data = new ArrayList<ArticleSubBean>();
		data.add(gone);
		// The reader reads position, twId and the article list from this bundle, passed as the
		// extra named bundle; position 0 picks the only article.
		Bundle bundle = new Bundle();
		bundle.putInt("position", 0);
		bundle.putString("twId", "twb_1005");
		bundle.putSerializable("data", data);
		OfflineTwReadActivity read = Robolectric.buildActivity(OfflineTwReadActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OfflineTwReadActivity.class).putExtra("bundle", bundle))
				.setup().get();
		WebGroupView pages = pagesOf(read);
		// The error text view becomes visible in the first page's layout when the article can't be
		// loaded.
		waitUntil("the error view",
				() -> pages.getChildAt(0).findViewById(R.id.web_layout_tv).getVisibility() == View.VISIBLE);
	}
}
