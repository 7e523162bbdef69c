/*
 * Builds every storage path from one root on external storage: a cache folder for server answers,
 * a folder for each download id, online page files, images named by MD5, the share image and the
 * databases. Only getMagOnlineByUrl makes its own folder; the other getters just build strings, so
 * writers call creatFile first.
 */
package com.bratevel.common.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * List types of the server and the paths of everything the SDK stores, all under one folder on
 * external storage.
 */
public class ConstantUtil {
	/**
	 * List types sent to the server and used in cache names. The test caches the newest list under
	 * maglist_0_newest.
	 */
	public static final String NEWEST = "newest";
	public static final String RANK = "rank";

	private static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/bratevel/";
	}

	private static String getCachePath() {
		return getRootPath() + "cache/";
	}

	public static String getMagList(String key) {
		return getCachePath() + "maglist_" + key;
	}

	public static String getArticleList(String type) {
		return getCachePath() + "articlelist_" + type;
	}

	public static String getArticleDetail(String articleId) {
		return getCachePath() + "article_" + articleId;
	}

	public static String getArticlesImMagzine(String magId) {
		return getCachePath() + "magarticles_" + magId;
	}

	public static String getMagzineDes(String magId) {
		return getCachePath() + "magdes_" + magId;
	}

	public static String getOverdueMagzineDes(String brandId) {
		return getCachePath() + "overdue_" + brandId;
	}

	public static String getMagOnline(String magId) {
		return getCachePath() + "online_" + magId;
	}

	/** An online page's file, named after the last part of its url; its folder is made here. */
	public static String getMagOnlineByUrl(String magId, String url) {
		// Example: magId m1 and a url ending in /p/12.jpg give <root>online/m1/12.jpg. With no
		// slash in the url, lastIndexOf gives -1 and the whole url becomes the name.
		String path = getRootPath() + "online/" + magId + "/" + url.substring(url.lastIndexOf('/') + 1);
		creatFile(path);
		return path;
	}

	public static String getMagOnlineTempByUrl(String magId, String url) {
		// The temp name sits in the same folder, which getMagOnlineByUrl has already made.
		return getMagOnlineByUrl(magId, url) + ".temp";
	}

	/** Each downloaded copy has its own folder, which deleting the copy removes. */
	public static String getFileNamePath(String fileId) {
		// The pdf, the zip and the unzip folder of one fileId all share download/<fileId>/.
		return getRootPath() + "download/" + fileId + "/" + fileId + ".pdf";
	}

	public static String getTwFileNamePath(String fileId) {
		return getRootPath() + "download/" + fileId + "/" + fileId + ".zip";
	}

	public static String getTwUnzipPath(String fileId) {
		return getRootPath() + "download/" + fileId + "/unzip/";
	}

	public static String getTwMediaPath(String fileId, String name) {
		return getTwUnzipPath(fileId) + name;
	}

	public static String getImageFloder() {
		return getRootPath() + "images/";
	}

	public static String getImageFilePath(String url) {
		return getImageFloder() + getMD5(url);
	}

	public static String getShareImgPaht() {
		return getRootPath() + "share/share.png";
	}

	public static String getDatabasePath(String name) {
		return getRootPath() + "db/" + name;
	}

	public static String getSearchHistoryPath() {
		return getRootPath() + "search_history";
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0..255, so -1 prints as ff. %02x
				// pads 1 to 01, which gives 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Makes the folders a file at this path needs. */
	public static void creatFile(String filePath) {
		File parent = new File(filePath).getParentFile();
		// A bare file name has no parent. The result of mkdirs is not checked, so a failure only
		// shows up when the file is opened.
		if (parent != null) {
			parent.mkdirs();
		}
	}

	/** Returns -1 when the copy fails, else 0. */
	public static int copyFile(String fromFile, String toFile) {
		// The target's folders are made first and the target is overwritten. -1 covers a missing
		// source and any read or write error.
		creatFile(toFile);
		try (InputStream in = new FileInputStream(fromFile);
				OutputStream out = new FileOutputStream(toFile)) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
