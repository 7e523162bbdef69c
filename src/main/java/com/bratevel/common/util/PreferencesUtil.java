/*
 * Keeps small user and session values in SharedPreferences, each group in its own file:
 * hasLogined, uuid, user, token and save_time. Getters return false, null or 0 when nothing was
 * stored, and setters write with commit, which blocks until the value is saved.
 */
package com.bratevel.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

	/* 判断用户是否登陆过*/
	public static boolean hasLogined(Context context) {
		// Mode 0 is MODE_PRIVATE; the file and the key share the name hasLogined.
		SharedPreferences preferences = context.getSharedPreferences("hasLogined", 0);
		boolean hasLogined = preferences.getBoolean("hasLogined", false);
		return hasLogined;
	}

	/* 用户登陆过后, 将是否登陆过设置为true*/
	public static void setHasLogined(Context context, boolean hasLogined) {
		SharedPreferences preferences = context.getSharedPreferences("hasLogined", 0);
		preferences.edit().putBoolean("hasLogined", hasLogined).commit();
	}
	
	/* 获取自定义uuid */
	public static String getUUID(Context context){
		// The uuid file keeps its value under the key _uuid; null means none was saved.
		SharedPreferences preferences = context.getSharedPreferences("uuid", 0);
		String uuid = preferences.getString("_uuid", null);
		return uuid;
	}
	
	/* 保存自定义uuid */
	public static void saveUUID(Context context,String uuid){
		SharedPreferences preferences = context.getSharedPreferences("uuid", 0);
		preferences.edit().putString("_uuid", uuid).commit();
	}
	
	/**
	 * Shares the user file with vipStatus; this class has no setter for id.
	 */
	public static String getUserId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("user", 0);
		String id = preferences.getString("id", null);
		return id;
	}
	
	/**
	 * 获取用户vip状态*/
	public static int getUserVipStatus(Context context){
		SharedPreferences preferences = context.getSharedPreferences("user", 0);
		int vipStatus = preferences.getInt("vipStatus", 0);
		return vipStatus;
	}
	
	/**
	 * 保存用户vip状态*/
	public static void setUserVipStatus(Context context, int status){
		SharedPreferences preferences = context.getSharedPreferences("user", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("vipStatus", status);
		editor.commit();
	}

	public static void saveToken(Context context,String token) {
		// Stored under _token in its own token file, apart from the user file.
		SharedPreferences preferences = context.getSharedPreferences("token", 0);
		preferences.edit().putString("_token", token).commit();
	}
	
	public static String getToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("token", 0);
		String token = preferences.getString("_token", null);
		return token;
	}
	
	public static long getUpdateTime(Context context) {
		// File and key are both save_time; 0 means nothing has been saved yet.
		SharedPreferences preference = context.getSharedPreferences("save_time", 0);
		long lastSaveTime = preference.getLong("save_time", 0);
		return lastSaveTime;
	}
	
	public static void saveUpdateTime(Context context, long time) {
		SharedPreferences preferences = context.getSharedPreferences("save_time", 0);
		preferences.edit().putLong("save_time", time).commit();
	}
}
