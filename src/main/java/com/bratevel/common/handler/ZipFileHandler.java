/*
 * Works on the 图文 download. unZip expands the package file into a folder one entry at a time, and
 * decryptFile reads one of its text files through FileHandler and DES.
 */
package com.bratevel.common.handler;

import com.bratevel.common.des.DES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded 图文 package and reads its encrypted files.
 */
public class ZipFileHandler {

	/** Returns the decrypted text of a package file, or null when it is missing or broken. */
	public static String decryptFile(String id, String path) {
		String text = new FileHandler().getContentByFile(path);
		// Trimming drops surrounding whitespace and line breaks before Base64 decoding. A missing
		// file gives null without calling DES.
		return text == null ? null : DES.decryptDES(text.trim());
	}

	/** Unzips zipPath into the folder destPath; false when the package is broken. */
	public static boolean unZip(String zipPath, String destPath) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(destPath, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are made for each file because a zip need not list its folder
				// entries first, or at all.
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry);
						FileOutputStream fos = new FileOutputStream(out)) {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
