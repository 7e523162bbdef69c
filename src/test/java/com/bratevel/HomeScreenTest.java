/*
 * Checks the launcher screen as TestSupport.launchHome leaves it: the title bar texts, the four
 * tab titles in their order, and that the right-hand shelf button starts LocalMagActivity.
 */
package com.bratevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.common.view.PagerSlidingTabStrip;
import com.bratevel.doolandbasesdk.LocalMagActivity;
import com.bratevel.doolandbasesdk.MainFragmentActivity;
import com.bratevel.magsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void launcherOpensTitleBarAndFourTabs() throws Exception {
		MainFragmentActivity home = TestSupport.launchHome();

		assertEquals("期刊库", ((TextView) home.findViewById(R.id.middleTv)).getText().toString());
		TextView shelf = (TextView) home.findViewById(R.id.rightTv);
		assertEquals("期刊架", shelf.getText().toString());
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) home.findViewById(R.id.tabs);
		// The strip's first child is the row holding one TextView per tab, so its child count is
		// the tab count.
		LinearLayout tabs = (LinearLayout) ((ViewGroup) strip).getChildAt(0);
		String[] titles = { "推荐", "排行", "分类", "文章" };
		assertEquals(titles.length, tabs.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}

		shelf.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// Robolectric records the started intent without launching it, so only the target class
		// name is checked.
		assertEquals(LocalMagActivity.class.getName(), next.getComponent().getClassName());
	}
}
