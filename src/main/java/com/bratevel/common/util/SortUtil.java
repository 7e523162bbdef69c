/*
 * Sorts offline magazine entries by the first letter of their titles. A leading Chinese character
 * becomes the uppercase first letter of its pinyin through pinyin4j, so Chinese and Latin titles
 * interleave.
 */
package com.bratevel.common.util;

import android.text.TextUtils;

import com.bratevel.common.bean.OfflineMagSubBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class SortUtil {
	/**
	 * Sorts the given list in place and returns the same list. Keys compare by char code, so
	 * uppercase comes before lowercase: a pinyin key Z sorts ahead of a title starting with a.
	 * Only first letters count, and Collections.sort is stable, so titles with the same letter
	 * keep their input order.
	 */
	public static List<OfflineMagSubBean> sort(List<OfflineMagSubBean> list) {
		Collections.sort(list, new Comparator<OfflineMagSubBean>() {
			@Override
			public int compare(OfflineMagSubBean lhs, OfflineMagSubBean rhs) {
				String a = getFirstLetter(lhs.getTitle());
				String b = getFirstLetter(rhs.getTitle());
				return a.compareTo(b);

			}
		});
		return list;
	}

	public static String getFirstLetter(String letter) {

		// Null, empty or blank titles map to "" and sort before all others.
		if (TextUtils.isEmpty(letter) || letter.trim().isEmpty()) {
			return "";
		}
		letter = letter.trim();
		char c = letter.charAt(0);
		if (isChinese(c)) {
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			try {
				String[] msg = PinyinHelper
						.toHanyuPinyinStringArray(letter.charAt(0),
								format);
				// Uses the first reading of a character that has several. The punctuation blocks
				// that isChinese also accepts have no reading, so msg[0] throws and the code falls
				// through to return the character itself.
				return msg[0].substring(0, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return c + "";
	}

	/**
	 * Besides the CJK ideograph blocks, this also accepts general and CJK punctuation and
	 * full-width forms, which all take the pinyin path.
	 */
	private static boolean isChinese(char c) {
		if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| Character.UnicodeBlock.of(c) == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		}
		return false;
	}
}
