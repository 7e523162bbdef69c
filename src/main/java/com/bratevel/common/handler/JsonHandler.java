/*
 * Collects device and app identifiers into one JSON object for use as request parameters, and
 * stores the search history list as JSON array text in a file at the path from ConstantUtil,
 * reading it back as strings. The save and load methods share only that file path, and saving
 * replaces whatever the file held.
 */
package com.bratevel.common.handler;

import android.content.Context;

import com.bratevel.common.util.CommonBaseUtil;
import com.bratevel.common.util.ConstantUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据处理
 * 
 */

public class JsonHandler {
	
	/**
	 * 获取基础参数，返回JSONObject
	 */
	public static JSONObject getBaseParameter(Context context) {
		JSONObject obj = new JSONObject();
		
		// If any getter throws, the remaining keys are skipped, so the caller may get an object
		// holding only the keys put before the failure.
		try {
			obj.put("udid", CommonBaseUtil.getUdid(context));

			obj.put("platform", CommonBaseUtil.getPlatform(context));

			obj.put("os", CommonBaseUtil.getOs(context));

			obj.put("osType", CommonBaseUtil.getOsType(context));

			obj.put("appId", CommonBaseUtil.getAppId(context));

			obj.put("version", CommonBaseUtil.getVersion(context));
			
			obj.put("bundleId", CommonBaseUtil.getBundleId(context));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	
	
	/**
	 * 保存搜索历史记录
	 * 
	 */
	public void saveSearchHistory(List<String> historyList) {
		if (historyList == null)
			return;

		// A list ["a","b"] is written as the text ["a","b"]; a null list returns early and leaves
		// any stored file untouched.
		JSONArray jsonArray = new JSONArray(historyList);
		
		String filePath = ConstantUtil.getSearchHistoryPath();
		
		FileHandler fileHandler = new FileHandler();
		
		fileHandler.writeResultToFile(filePath, jsonArray.toString());
	}
	
	/**
	 * 获取搜索历史记录
	 * 
	 */
	public ArrayList<String> getSearchHistory() {
		try {

			String filePath = ConstantUtil.getSearchHistoryPath();
			
			File file = new File(filePath);
			
			// A missing file yields null rather than an empty list, and so does unparsable
			// content, so callers must check for null.
			if(!file.exists())
				return null;
			
			FileHandler fileHandler = new FileHandler();
			
			String contentstr = fileHandler.getContentByFile(filePath);
			
			JSONArray jsonArray = new JSONArray(contentstr);
			
			if (jsonArray != null) {
				ArrayList<String> list = new ArrayList<String>(); 
				int len = jsonArray.length();
				for (int i = 0; i < len; i++){
					// optString turns non-string entries into their text, e.g. 5 becomes "5".
					list.add(jsonArray.optString(i));
				}
				
				return list;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
