/*
 * File helpers for the response cache. writeResultToFile stores an answer, getNeedLoad judges from
 * the file's modification time whether that answer is stale, and getContentByFile reads it back.
 * readText is shared with ApiClient and asset reading. Errors are printed and turned into null or
 * skipped.
 */
package com.bratevel.common.handler;

import android.content.Context;

import com.bratevel.common.util.ConstantUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Reads and writes the cached answers of the server, and the app's assets.
 */
public class FileHandler {
	/** A cached answer younger than this is used without asking the server. */
	private static final long CACHE_TIME = 5 * 60 * 1000;

	public void writeResultToFile(String filePath, String content) {
		// Makes the parent folders first. The stream truncates any older copy, and a failed write
		// is only printed.
		ConstantUtil.creatFile(filePath);
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			out.write(content.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Returns null when the file is absent or can't be read. */
	public String getContentByFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			return readText(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** True when there is no cached copy, or it is older than CACHE_TIME. */
	public boolean getNeedLoad(String filePath) {
		File file = new File(filePath);
		// Example: a file written 6 minutes ago gives 360000 > 300000 ms, so it is fetched again;
		// a file written 4 minutes ago is used as it is.
		return !file.exists() || System.currentTimeMillis() - file.lastModified() > CACHE_TIME;
	}

	/** Deletes a file, or a folder with all it holds. */
	public void delete(String path) {
		File file = new File(path);
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children are deleted first because File.delete removes only empty folders.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child.getAbsolutePath());
			}
		}
		file.delete();
	}

	public static String getAssetString(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			return readText(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The whole stream as UTF-8 text. */
	public static String readText(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		return baos.toString("UTF-8");
	}
}
