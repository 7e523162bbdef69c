/*
 * Walks the four home tabs of MainFragmentActivity against MagazineServer. The recommend grid and
 * the rank list page through results when scrolled to their last cell. The category buttons open
 * CategoryListActivity with their one-based number. The article tab opens ArticleDetailActivity,
 * whose WebGroupView swipes from one article to the next. Every test starts from
 * TestSupport.launchHome and waits with waitUntil, because loads finish off the test thread.
 * Failing paths a test adds are cleared in tearDown before the SDK is reset.
 */
package com.bratevel;

import static com.bratevel.TestSupport.launchHome;
import static com.bratevel.TestSupport.next;
import static com.bratevel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.webkit.WebView;

import com.bratevel.common.bean.ArticleSubBean;
import com.bratevel.common.bean.InfoEntrySubBean;
import com.bratevel.common.adapter.RootAdapter;
import com.bratevel.common.view.WebGroupView;
import com.bratevel.doolandbasesdk.ArticleDetailActivity;
import com.bratevel.doolandbasesdk.CategoryListActivity;
import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.bratevel.doolandbasesdk.MainFragmentActivity;
import com.bratevel.magsdk.R;
import com.bratevel.pull.view.FootAdapter;
import com.bratevel.pull.view.PullToRefreshView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import magazine.stub.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

	@After
	public void tearDown() throws Exception {
		MagazineServer.get().failingPaths.clear();
		TestSupport.resetSdk();
	}

	/** Scrolls the list to its end, which asks for the next page. */
	private static void scrollToEnd(AbsListView list) {
		// getCount includes the footer cell while a next page exists, so the last index can be the
		// footer itself.
		list.setSelection(list.getAdapter().getCount() - 1);
	}

	private static void opensDetailOf(MainFragmentActivity from, View row, String magazineId) {
		row.performClick();
		// getNextStartedActivity also removes the recorded intent, so each call sees a different
		// start.
		assertEquals(magazineId, shadowOf(from).getNextStartedActivity().getStringExtra("magId"));
	}

	@Test
	public void recommendGridPagesThroughNewestIssuesAndOpensDetail() throws Exception {
		MainFragmentActivity home = launchHome();
		AbsListView grid = (AbsListView) home.findViewById(R.id.fm_recommend_gridview);
		FootAdapter<InfoEntrySubBean> adapter = (FootAdapter<InfoEntrySubBean>) grid.getAdapter();
		// getItemSize counts loaded entries only; getCount below adds the footer on top.
		waitUntil("the first page", () -> adapter.getItemSize() == MagazineServer.PAGE_SIZE);
		// The first entry is the newest issue, so the grid lists newest first.
		assertEquals("2026-04-15", adapter.getItem(0).pubDate);
		// six cells fill two rows, and the footer cell follows while a next page exists
		assertEquals(MagazineServer.PAGE_SIZE + 1, adapter.getCount());

		for (int pages = 2; pages <= 4; pages++) {
			// If PAGE_SIZE is six, as the comment above implies, the sizes waited for are 12, 18
			// and then min(24, 20) = 20, the last page holding only two.
			final int size = Math.min(pages * MagazineServer.PAGE_SIZE, 20);
			scrollToEnd(grid);
			waitUntil("page " + pages, () -> adapter.getItemSize() == size);
		}
		// the last page has no next one: no footer and no padding cells
		assertEquals(20, adapter.getCount());

		// pull-to-refresh happens at the top of the grid
		grid.setSelection(0);
		// The pull only starts from the top, so the scroll has to land before openView is called.
		waitUntil("the top", () -> grid.getFirstVisiblePosition() == 0);
		((PullToRefreshView) grid.getParent()).openView();
		// A refresh drops the 20 accumulated entries and loads only the first page again, with its
		// footer back.
		waitUntil("the refreshed first page", () -> adapter.getItemSize() == MagazineServer.PAGE_SIZE);
		assertEquals(MagazineServer.PAGE_SIZE + 1, adapter.getCount());
		// Only after the return to the top is child 0 the first entry.
		opensDetailOf(home, grid.getChildAt(0), adapter.getItem(0).magazineId);
	}

	@Test
	public void rankListNumbersRowsLoadsMoreAndOpensDetail() throws Exception {
		MainFragmentActivity home = launchHome();
		AbsListView list = (AbsListView) home.findViewById(R.id.fm_rank_listview);
		ListAdapter adapter = list.getAdapter();
		// More than one is needed because the footer row alone already counts one.
		waitUntil("the rank list", () -> adapter.getCount() > 1);
		assertEquals(MagazineServer.PAGE_SIZE, adapter.getCount() - 1);
		View first = list.getChildAt(0);
		// Rank numbers begin at one, not zero.
		assertEquals("1", ((TextView) first.findViewById(R.id.list_item_rank_num_tv)).getText().toString());

		scrollToEnd(list);
		// The second page adds to the first, so the count minus the footer doubles.
		waitUntil("the second page", () -> adapter.getCount() - 1 == 2 * MagazineServer.PAGE_SIZE);
		list.setSelection(0);
		waitUntil("rows", () -> list.getChildCount() > 0);

		// a row pressed and then pulled down with the list is let go, and opens nothing
		View row = list.getChildAt(0);
		View pull = (View) list.getParent();
		// Events go to the pull parent, so y adds the list's top offset to reach the middle of the
		// first row.
		float x = row.getWidth() / 2f, y = list.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The pause gives the row time to show as pressed before any movement begins.
		TestSupport.settle(200);
		assertTrue(row.isPressed());
		// Ten moves of 30 px each carry the finger 300 px down over 200 ms; the parent takes the
		// gesture as a pull, which must clear the row's pressed state.
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 30 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 300, 0));
		assertFalse(row.isPressed());
		TestSupport.settle(1000);
		// A pull that started on a row must never turn into a click that opens the detail screen.
		assertNull(shadowOf(home).getNextStartedActivity());

		// The pull may reload the list, so its rows are awaited again before one is tapped.
		waitUntil("rows", () -> list.getChildCount() > 0);
		opensDetailOf(home, list.getChildAt(0), ((InfoEntrySubBean) adapter.getItem(0)).magazineId);
	}

	@Test
	public void categoryButtonsOpenTheirCategoryList() throws Exception {
		MainFragmentActivity home = launchHome();
		((ViewPager) home.findViewById(R.id.viewpage)).setCurrentItem(2, false);
		// The category tab builds its views after the page change, so the seventh button may not
		// exist yet.
		waitUntil("the category tab", () -> home.findViewById(R.id.fm_category_7) != null
				&& home.findViewById(R.id.fm_category_7).getGlobalVisibleRect(new Rect()));
		// the tab scrolls to the last button, which then shows whole, as tall as the first
		View last = home.findViewById(R.id.fm_category_7);
		// requestRectangleOnScreen scrolls the tab so the whole button comes into view.
		last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
		Rect shown = new Rect();
		assertTrue(last.getGlobalVisibleRect(shown));
		// The visible height equals the first button's full height, so the last button is not
		// clipped at the bottom.
		assertEquals(home.findViewById(R.id.fm_category_1).getHeight(), shown.height());
		String[] names = { "时尚生活", "休闲娱乐", "体育运动", "教育学习", "财经商业", "新闻人物", "文化艺术" };
		int[] ids = { R.id.fm_category_1, R.id.fm_category_2, R.id.fm_category_3, R.id.fm_category_4,
				R.id.fm_category_5, R.id.fm_category_6, R.id.fm_category_7 };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			// peekNextStartedActivity leaves the intent in place, so the last one is still there
			// for next below.
			android.content.Intent intent = shadowOf(home).peekNextStartedActivity();
			// The id sent is one-based: the first button sends 1, the seventh sends 7.
			assertEquals(String.valueOf(i + 1), intent.getStringExtra("categroyId"));
			if (i < ids.length - 1) {
				// Every intent but the last is consumed, so next opens the seventh button's list.
				shadowOf(home).getNextStartedActivity();
			}
		}
		CategoryListActivity culture = next(home, CategoryListActivity.class);
		assertEquals(names[6], ((TextView) culture.findViewById(R.id.middleTv)).getText().toString());
		AbsListView cultureList = (AbsListView) culture.findViewById(R.id.at_category_listview);
		// Category 7 is checked to hold four entries, the adapter count minus one.
		waitUntil("category 7", () -> cultureList.getAdapter().getCount() - 1 == 4);

		home.findViewById(R.id.fm_category_1).performClick();
		CategoryListActivity fashion = next(home, CategoryListActivity.class);
		AbsListView list = (AbsListView) fashion.findViewById(R.id.at_category_listview);
		ListAdapter adapter = list.getAdapter();
		waitUntil("category 1", () -> adapter.getCount() - 1 == MagazineServer.PAGE_SIZE);
		scrollToEnd(list);
		// The second page brings category 1 to eight entries in all.
		waitUntil("its second page", () -> adapter.getCount() - 1 == 8);
		for (int i = 0; i < 8; i++) {
			String title = ((InfoEntrySubBean) adapter.getItem(i)).title;
			// Every entry, from either page, is one of category 1's two titles.
			assertTrue(title, title.equals("Vogue时尚") || title.equals("Style生活"));
		}
		list.setSelection(0);
		waitUntil("rows", () -> list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		assertEquals(MagDetailActivity.class.getName(),
				shadowOf(fashion).getNextStartedActivity().getComponent().getClassName());
	}

	private static String pageScript(WebGroupView pages, int page) {
		// The view keeps three pages and page n sits in child n % 3: page 1 is child 1, page 2
		// child 2, page 4 child 1 again.
		WebView web = (WebView) pages.getChildAt(page % 3).findViewById(R.id.web_layout_mwv);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void articleTabListsArticlesAndOpensSwipeablePages() throws Exception {
		MainFragmentActivity home = launchHome();
		((ViewPager) home.findViewById(R.id.viewpage)).setCurrentItem(3);
		// The article tab's list is created only after its page is shown, so it is awaited before
		// use.
		waitUntil("the article tab", () -> home.findViewById(R.id.mlistView) != null);
		AbsListView list = (AbsListView) home.findViewById(R.id.mlistView);
		// The list carries header or footer views, so its adapter is a HeaderViewListAdapter
		// around the RootAdapter holding the articles.
		RootAdapter<ArticleSubBean> adapter = (RootAdapter<ArticleSubBean>) ((android.widget.HeaderViewListAdapter) list
				.getAdapter()).getWrappedAdapter();
		waitUntil("the article list", () -> adapter.getCount() >= MagazineServer.ARTICLE_PAGE_SIZE);
		waitUntil("rows", () -> list.getChildCount() >= 2);
		// the second article has no thumbnail: its row is the layout without an image
		assertTrue(list.getChildAt(0).findViewById(R.id.mImgView) != null);
		assertTrue(list.getChildAt(1).findViewById(R.id.mImgView) == null);
		// Lets any load in flight finish, so the count taken below is the whole first page.
		TestSupport.settle(300);
		final int shown = adapter.getCount();
		scrollToEnd(list);
		waitUntil("the next page", () -> adapter.getCount() == shown + MagazineServer.ARTICLE_PAGE_SIZE);
		List<ArticleSubBean> articles = adapter.getData();

		// The third article's content is made to fail before the second is opened, so the swipe
		// right lands on a failing page.
		String failing = "/v1/Article/read/id/" + articles.get(2).articleId + "/type/html";
		MagazineServer.get().failingPaths.add(failing);
		list.setSelection(0);
		waitUntil("rows", () -> list.getChildCount() > 1);
		// Child 1 is the second article, whose content the server still serves.
		list.getChildAt(1).performClick();
		ArticleDetailActivity detail = next(home, ArticleDetailActivity.class);
		WebGroupView pages = (WebGroupView) ((android.view.ViewGroup) detail.findViewById(R.id.parantLl)).getChildAt(0);
		TextView title = (TextView) detail.findViewById(R.id.middleTv);
		assertEquals(articles.get(1).title, title.getText().toString());
		// String.valueOf turns a null URL, before any load, into text, so contains can run safely.
		waitUntil("the article's content", () -> String.valueOf(pageScript(pages, 1)).contains("javascript:getData"));
		// The loaded script carries the article's title followed by a fixed suffix.
		assertTrue(pageScript(pages, 1).contains(articles.get(1).title + " \u6b63\u6587"));

		pages.moveRight();
		waitUntil("the error view of the next article",
				() -> pages.getChildAt(2).findViewById(R.id.web_layout_tv).getVisibility() == View.VISIBLE);
		// The title bar moves to the third article even though its content failed.
		assertEquals(articles.get(2).title, title.getText().toString());
		MagazineServer.get().failingPaths.remove(failing);
		// Tapping the error view retries the load now that the path answers normally.
		pages.getChildAt(2).findViewById(R.id.web_layout_tv).performClick();
		waitUntil("the reloaded article",
				() -> pages.getChildAt(2).findViewById(R.id.web_layout_tv).getVisibility() == View.GONE
						&& pageScript(pages, 2).contains(articles.get(2).title));
	}
}
