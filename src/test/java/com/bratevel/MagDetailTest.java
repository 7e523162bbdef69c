/*
 * Opens MagDetailActivity for a magazine id and checks it once the server answers. It covers the
 * issue's texts, which buttons appear and their labels, past issues of the same brand loaded page
 * by page, the issue's article list, and what happens with an id the server does not know.
 * openDetail passes the id in the magId extra, the same one the home lists send, and returns the
 * controller, so a test can deliver a new intent to the same screen.
 */
package com.bratevel;

import static com.bratevel.TestSupport.next;
import static com.bratevel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.bratevel.common.bean.ArticleSubBean;
import com.bratevel.common.bean.InfoEntrySubBean;
import com.bratevel.common.bean.OfflineMagSubBean;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.doolandbasesdk.ArticleDetailActivity;
import com.bratevel.doolandbasesdk.ArticlesInMagActivity;
import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.bratevel.magsdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import magazine.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class MagDetailTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.resetSdk();
	}

	static ActivityController<MagDetailActivity> openDetail(String magId) throws Exception {
		// The server is obtained before the activity starts asking it for data.
		MagazineServer.get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagDetailActivity.class).putExtra("magId", magId);
		return Robolectric.buildActivity(MagDetailActivity.class, intent).setup();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsIssueButtonsAndPastIssuesWithLoadMore() throws Exception {
		OfflineMagSubBean downloaded = new OfflineMagSubBean();
		downloaded.setFileId("b_1001");
		downloaded.setState(2);
		// A saved record with state 2 exists for b_1001 before the screen opens; the other issue
		// checked at the end has none, and its download button reads differently.
		DBHanlderDao.getInstance(RuntimeEnvironment.getApplication()).saveOfflineMagSubBean(downloaded);

		ActivityController<MagDetailActivity> controller = openDetail("b_1001");
		MagDetailActivity detail = controller.get();
		// The name stays empty until the server's answer arrives, so non-empty text marks the
		// load.
		waitUntil("the details", () -> text(detail, R.id.at_mag_name_tv).length() > 0);
		assertEquals("Vogue时尚", text(detail, R.id.at_mag_name_tv));
		assertEquals("2026年第1期", text(detail, R.id.at_mag_pubdate_tv));
		assertEquals("Vogue时尚2026年第1期，本期内容简介。", text(detail, R.id.at_mag_des_tv));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.at_mag_online_tv).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.at_mag_article_tv).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.at_tuwen_add_local_tv).getVisibility());
		assertEquals("原版本地阅读", text(detail, R.id.at_mag_add_local_tv));
		assertEquals("图文下载", text(detail, R.id.at_tuwen_add_local_tv));

		AbsListView grid = (AbsListView) detail.findViewById(R.id.at_mag_gridview);
		// The grid wraps its adapter, so the past issues are counted on the wrapped one, without
		// the extra cells.
		ListAdapter pastIssues = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
		// the first page of three fits the screen, so the grid's end is in view and asks for the next
		waitUntil("both pages of past issues", () -> pastIssues.getCount() == MagazineServer.ISSUES_PER_BRAND);
		// After a pause the count is checked again to show no further request added more past
		// issues.
		TestSupport.settle(300);
		assertEquals(MagazineServer.ISSUES_PER_BRAND, pastIssues.getCount());
		// Index 3 is the oldest past issue, whose issue text matches the issue this screen shows.
		InfoEntrySubBean oldest = (InfoEntrySubBean) pastIssues.getItem(3);
		assertEquals("2026年第1期", oldest.issue);
		// a past issue's cell lies whole inside the grid
		grid.setSelection(3);
		TestSupport.settle(100);
		View cell = grid.getChildAt(3 - grid.getFirstVisiblePosition());
		assertTrue(cell.getTop() >= 0 && cell.getBottom() <= grid.getHeight());

		// a past issue opens its own detail in the same screen
		InfoEntrySubBean other = (InfoEntrySubBean) pastIssues.getItem(0);
		// newIntent delivers the other issue's id to the same activity instead of opening another
		// screen.
		controller.newIntent(new Intent(detail, MagDetailActivity.class).putExtra("magId", other.magazineId));
		waitUntil("the other issue", () -> text(detail, R.id.at_mag_pubdate_tv).equals(other.issue));
		assertEquals("原版下载", text(detail, R.id.at_mag_add_local_tv));
		// The other issue's screen hides the article button.
		assertEquals(View.GONE, detail.findViewById(R.id.at_mag_article_tv).getVisibility());
		// The past-issue list keeps its count after the switch, without adding entries again.
		assertEquals(MagazineServer.ISSUES_PER_BRAND, pastIssues.getCount());
	}

	@Test
	public void articleListOfAnIssueOpensItsArticlePages() throws Exception {
		MagDetailActivity detail = openDetail("b_1001").get();
		waitUntil("the details", () -> text(detail, R.id.at_mag_name_tv).length() > 0);
		detail.findViewById(R.id.at_mag_article_tv).performClick();
		ArticlesInMagActivity articles = next(detail, ArticlesInMagActivity.class);
		AbsListView list = (AbsListView) articles.findViewById(R.id.at_artmag_xlv);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// a page of three fits the screen, so the list's end is in view and the second page follows
		waitUntil("both pages of the issue's articles", () -> adapter.getCount() == 4);
		List<ArticleSubBean> all = new ArrayList<ArticleSubBean>();
		// All four articles, across both pages, belong to the issue that opened the list.
		for (int i = 0; i < 4; i++) {
			ArticleSubBean a = (ArticleSubBean) adapter.getItem(i);
			assertEquals("b_1001", a.magazineId);
			all.add(a);
		}
		list.setSelection(0);
		// Waits until the list is back at the top, with enough rows that child 2 is the third
		// article.
		waitUntil("rows", () -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 2);
		list.getChildAt(2).performClick();
		ArticleDetailActivity page = next(articles, ArticleDetailActivity.class);
		assertEquals(all.get(2).title, text(page, R.id.middleTv));
	}

	@Test
	public void unknownMagazineShowsServerErrorAndStaysUsable() throws Exception {
		MagDetailActivity detail = openDetail("b_9999").get();
		// The server's error message for an unknown id is shown as a toast.
		waitUntil("the error toast", () -> "期刊不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The progress bar is hidden even though the load failed.
		assertEquals(View.GONE, detail.findViewById(R.id.at_base_pb).getVisibility());
		// nothing loaded: the download and online buttons do nothing but say so
		detail.findViewById(R.id.at_mag_add_local_tv).performClick();
		detail.findViewById(R.id.at_mag_online_tv).performClick();
		// Both buttons only answer with a toast; the check reads the latest one, from the online
		// button.
		assertEquals("本期刊不支持在线试读", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.leftIv).performClick();
		// The back button at the left still closes the screen after the failed load.
		assertTrue(detail.isFinishing());
	}
}
