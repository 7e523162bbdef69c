/*
 * Starts the home screen as the host does, waits until its recommend grid has items and lets the
 * looper run half a second more, then draws the whole window into a PNG and prints the title of
 * each tab of the view pager.
 */
package com.bratevel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.bratevel.doolandbasesdk.MainFragmentActivity;
import com.bratevel.magsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start example (README): starts the app as its host does, under Robolectric, against the
 * API stand-in; writes target/home.png and prints the tab titles. Run alone with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainFragmentActivity home = TestSupport.launchHome();
		GridView grid = (GridView) home.findViewById(R.id.fm_recommend_gridview);
		// Checked after each looper step; if the grid still has no items after TestSupport's
		// 20-second limit, the test fails instead of drawing an empty screen.
		TestSupport.waitUntil("the recommend grid", () -> grid.getAdapter().getCount() > 0);
		TestSupport.settle(500);
		View root = home.getWindow().getDecorView();
		// The decor view must have been laid out: a width or height of 0 makes Bitmap.createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException; PNG is lossless, so the quality of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpage);
		// Tabs are numbered from 1 in the output, so page 0 prints as "tab 1".
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("tab " + (i + 1) + ": " + pager.getAdapter().getPageTitle(i));
		}
		System.out.println("home screen written to target/home.png");
	}
}
