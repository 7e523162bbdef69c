/*
 * Gathers values that describe the device and the app: the model, the OS release, the package name
 * and version, and a random id that is made once and stored through PreferencesUtil.
 */
package com.bratevel.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.UUID;

/**
 * The device and app facts sent with every request.
 */
public class CommonBaseUtil {

	/** The app's own id for this device, made on first use and kept in the preferences. */
	public static String getUdid(Context context) {
		String uuid = PreferencesUtil.getUUID(context);
		// A new id is made only when the stored value is null; later calls return the stored id.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			PreferencesUtil.saveUUID(context, uuid);
		}
		return uuid;
	}

	public static String getPlatform(Context context) {
		return Build.MODEL;
	}

	public static String getOs(Context context) {
		return "android";
	}

	public static String getOsType(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Falls back to an empty string when the package info can't be read.
		return info == null ? "" : info.versionName;
	}

	public static String getBundleId(Context context) {
		return context.getApplicationInfo().packageName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
