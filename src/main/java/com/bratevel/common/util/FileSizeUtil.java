/*
 * Byte-size helpers for download progress: sizes as megabytes with one decimal, and a whole-number
 * percentage.
 */
package com.bratevel.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class FileSizeUtil {

	/**
	 * 获取文件大小
	 * 
	 * @param path
	 */
	public static long getFileSizes(String path) {
		long s = 0;
		File f = new File(path);
		try {
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				// For a file stream, available() gives the bytes left to read, which here is the
				// whole file; the result is 0 when the file is missing or opening it fails.
				s = fis.available();
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 当前文件大小和总文件大小转换为M单位*/
	public static String transitionSize(long curr, long total) {
		return transitionSize(curr) + "M/" + transitionSize(total) + "M";
	}

	public static int getProgress(long downSize, long fileLength) {
		if (fileLength == 0) {
			return 0;
		}
		// A zero total returns 0 instead of dividing.
		return (int) (1f * downSize / fileLength * 100);
	}
	
	/**
	 * 下载的文件进度转换为M单位
	 * @param fileS
	 */
	private static String transitionSize(long fileS) {
		if (fileS == 0) {
			return "0";
		}
		// 1572864 bytes gives 1.5; #0.0 keeps the leading zero, so 524288 gives 0.5.
		DecimalFormat df = new DecimalFormat("#0.0");
		return df.format((double) fileS / 1048576);

	}

}
