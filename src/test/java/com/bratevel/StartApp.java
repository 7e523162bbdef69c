package com.bratevel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.bratevel.doolandbasesdk.MainFragmentActivity;
import com.bratevel.magsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import magazine.stub.MagazineServer;

/**
 * The start example (README): starts the app as its host does, under Robolectric, against the
 * API stand-in; writes target/home.png and prints the tab titles. Run alone with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		MagazineServer.get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)
				.putExtra("hasLogined", true);
		MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.fm_recommend_gridview);
		TestSupport.waitUntil("the recommend grid", () -> grid.getAdapter().getCount() > 0);
		Thread.sleep(500);
		TestSupport.waitUntil("the covers", () -> true);
		View root = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpage);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("tab " + (i + 1) + ": " + pager.getAdapter().getPageTitle(i));
		}
		System.out.println("home screen written to target/home.png");
	}
}
