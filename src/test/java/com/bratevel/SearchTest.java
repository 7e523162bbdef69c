/*
 * Robolectric tests for search from the home screen. The search box's IME action starts
 * SearchActivity, whose list or empty view reflects the server's results, while an empty term only
 * raises a toast. The history popup keeps the five newest distinct terms. History is saved when
 * the home activity is destroyed and read back through JsonHandler, so every check of saved
 * history follows a destroy.
 */
package com.bratevel;

import static com.bratevel.TestSupport.launchHome;
import static com.bratevel.TestSupport.next;
import static com.bratevel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.common.bean.SearchSubBean;
import com.bratevel.common.handler.JsonHandler;
import com.bratevel.doolandbasesdk.MagDetailActivity;
import com.bratevel.doolandbasesdk.MainFragmentActivity;
import com.bratevel.doolandbasesdk.SearchActivity;
import com.bratevel.magsdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.resetSdk();
	}

	/**
	 * Sets the box text and fires the search action, as the keyboard's search key would.
	 */
	private static void search(MainFragmentActivity home, String term) {
		EditText box = (EditText) home.findViewById(R.id.search_et);
		box.setText(term);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * The term travels inside the bundle extra named "bundle", not as a top-level extra.
	 */
	private static String searchKeyOf(Intent intent) {
		return intent.getBundleExtra("bundle").getString("searchKey");
	}

	@Test
	public void homeSearchBoxListsMatchesOrTheEmptyView() throws Exception {
		MainFragmentActivity home = launchHome();
		search(home, "体育");
		SearchActivity results = next(home, SearchActivity.class);
		ListView list = (ListView) results.findViewById(R.id.at_search_lv);
		// Waits until the adapter holds the four results the server returns for this term.
		waitUntil("the results", () -> list.getAdapter().getCount() == 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("Sport体育", ((SearchSubBean) list.getAdapter().getItem(i)).title);
		}
		assertEquals(View.GONE, results.findViewById(R.id.at_search_empty_tv).getVisibility());
		waitUntil("rows", () -> list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		// Clicking a row must open the detail screen with that row's magazine id.
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(MagDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((SearchSubBean) list.getAdapter().getItem(0)).magazineId, detail.getStringExtra("magId"));

		search(home, "nothing like this");
		SearchActivity none = next(home, SearchActivity.class);
		TextView empty = (TextView) none.findViewById(R.id.at_search_empty_tv);
		waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.at_search_lv).getVisibility());
		// After a tap and a short settle, the empty view is still shown.
		empty.performClick();
		TestSupport.settle(300);
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void emptyBoxShowsToastAndOpensNothing() throws Exception {
		MainFragmentActivity home = launchHome();
		search(home, "");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void historyKeepsFiveNewestTermsAndIsSavedOnDestroy() throws Exception {
		ActivityController<MainFragmentActivity> first = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)).setup();
		MainFragmentActivity home = first.get();
		// Seven searches with c repeated: ordered by last use, the distinct terms are a b d e f c,
		// and keeping the five newest drops a, which leaves b d e f c.
		for (String term : new String[] { "a", "b", "c", "d", "e", "f", "c" }) {
			search(home, term);
		}
		first.destroy();
		assertEquals(Arrays.asList("b", "d", "e", "f", "c"), new JsonHandler().getSearchHistory());

		ActivityController<MainFragmentActivity> second = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)).setup();
		home = second.get();
		((EditText) home.findViewById(R.id.search_et)).setText("x");
		LinearLayout history = (LinearLayout) home.findViewById(R.id.at_main_search_ll);
		assertEquals(View.VISIBLE, history.getVisibility());
		// Six children: five entries, newest first, plus a last child that clears the history;
		// entry 4 is therefore the oldest, b.
		assertEquals(6, history.getChildCount());
		TextView newest = (TextView) history.getChildAt(0).findViewById(R.id.pop_search_tv);
		assertEquals("c", newest.getText().toString());

		// tapping an older entry searches it again and makes it the newest
		((TextView) history.getChildAt(4).findViewById(R.id.pop_search_tv)).performClick();
		// The search started from the entry must carry b, and the popup then hides.
		assertEquals("b", searchKeyOf(shadowOf(home).getNextStartedActivity()));
		assertEquals(View.GONE, history.getVisibility());

		((EditText) home.findViewById(R.id.search_et)).setText("x");
		// b is now the newest entry.
		assertEquals("b", ((TextView) history.getChildAt(0).findViewById(R.id.pop_search_tv)).getText().toString());
		// Deleting an entry removes its row, leaving four entries plus the last child.
		history.getChildAt(0).findViewById(R.id.pop_delete_iv).performClick();
		assertEquals(5, history.getChildCount());
		second.destroy();
		// Once b is deleted and the activity is destroyed, the saved history is d e f c.
		assertEquals(Arrays.asList("d", "e", "f", "c"), new JsonHandler().getSearchHistory());

		ActivityController<MainFragmentActivity> third = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)).setup();
		home = third.get();
		history = (LinearLayout) home.findViewById(R.id.at_main_search_ll);
		// A click on the box shows the history too.
		home.findViewById(R.id.search_et).performClick();
		assertEquals(View.VISIBLE, history.getVisibility());
		// The last child clears all entries and hides the popup; destroy then saves an empty
		// history.
		history.getChildAt(history.getChildCount() - 1).performClick();
		assertEquals(View.GONE, history.getVisibility());
		third.destroy();
		assertTrue(new JsonHandler().getSearchHistory().isEmpty());
	}
}
