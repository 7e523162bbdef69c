/*
 * Helpers the tests share to drive screens under Robolectric. launchHome and next first make sure
 * the magazine stub server is running, so the proxy settings are in place before any request, and
 * then build the activity through create, start and resume. waitUntil and settle advance the main
 * looper in 50 ms steps and sleep briefly between steps, so the app's real background threads get
 * time to finish. network sets the shadow connectivity state, and resetSdk drops static singletons
 * between tests.
 */
package com.bratevel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bratevel.common.base.BratevelMagSdk;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.manager.LoadDataManager;
import com.bratevel.doolandbasesdk.MainFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import magazine.stub.MagazineServer;

/** Starts screens as the app does and runs the main looper while background work goes on. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Polls for up to 20 seconds of wall time. The looper is advanced before every check, so even
	 * a condition that is already true costs one 50 ms step; a condition that never comes true
	 * ends in an AssertionError naming what.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short real sleep lets background threads run; an interrupt becomes an
				// unchecked exception that ends the wait.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the looper and background work run for a while. */
	public static void settle(long millis) {
		// Each pass moves the looper clock forward 50 ms but waits only about 10 ms of real time,
		// so the simulated clock runs ahead: settle(500) can advance it by well over 500 ms.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The host's networks, named as on a device (Robolectric's defaults have no type name). */
	public static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Exactly one of the two networks is connected: wifi true gives a connected WIFI and a
		// disconnected MOBILE, false the reverse.
		NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", !wifi);
		NetworkInfo wlan = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wlan);
		// The active network is always the connected one.
		shadowOf(cm).setActiveNetworkInfo(wifi ? wlan : mobile);
	}

	private static NetworkInfo networkInfo(int type, String name, boolean connected) {
		// The arguments are detailed state, type, subtype 0, available true, and state.
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/**
	 * Marks the start intent with hasLogined set to true.
	 */
	public static MainFragmentActivity launchHome() throws Exception {
		MagazineServer.get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)
				.putExtra("hasLogined", true);
		return Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		MagazineServer.get();
		// Robolectric consumes the recorded intent, so a second call does not see the same start
		// again.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The SDK keeps singletons bound to the storage of the test that made them; each test gets new
	 * storage, so they are dropped and MyApplication sets the SDK up again.
	 */
	public static void resetSdk() throws Exception {
		// Runs the SDK's own destroy first, then clears the two static fields.
		BratevelMagSdk.destroy();
		clear(LoadDataManager.class, "instance");
		clear(DBHanlderDao.class, "dao");
	}

	/**
	 * The field must be static and not final: set(null, null) writes the static value, and a wrong
	 * name throws NoSuchFieldException.
	 */
	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
