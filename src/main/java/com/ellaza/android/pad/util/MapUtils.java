/*
 * Static string helpers: reformat a twelve-character timestamp, parse numbers with 0 as the
 * fallback, and URL-encode text twice as UTF-8.
 */
package com.ellaza.android.pad.util;

import android.text.TextUtils;

import java.net.URLEncoder;

public class MapUtils {
	/**
	 * Reads fixed positions, so input needs at least 12 characters, and they are not checked to be
	 * digits; e.g. abcdefghijkl becomes abcd-ef-gh ij:kl. Null, empty or shorter input returns
	 * null.
	 */
	public static String formatDateAndTime(String datetime) {
		if (!TextUtils.isEmpty(datetime)) {
			try {
				// yyyyMMddHHmm
				StringBuilder sb = new StringBuilder();
				sb.append(datetime.substring(0, 4))
						.append("-")
						.append(datetime.substring(4, 6))
						.append("-")
						.append(datetime.substring(6, 8))
						.append(" ")
						.append(datetime.substring(8, 10))
						.append(":")
						.append(datetime.substring(10, 12));
				return sb.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Null, empty or unparsable input gives 0, as in the float and int versions, so a real 0 looks
	 * the same as a failure.
	 */
	public static double str2Double(String str) {
		double d = 0;
		if (str != null) {
			try {
				if (!"".equals(str)) {
					d = Double.parseDouble(str);
				}
			} catch (Exception e) {
			}
		}
		return d;
	}

	public static float str2Float(String str) {
		float d = 0;
		if (str != null) {
			try {
				if (!"".equals(str)) {
					d = Float.parseFloat(str);
				}
			} catch (Exception e) {
			}
		}
		return d;
	}

	public static int str2Int(String str) {
		int d = 0;
		if (str != null) {
			try {
				if (!"".equals(str)) {
					d = Integer.parseInt(str);
				}
			} catch (Exception e) {

			}
		}
		return d;
	}

	/**
	 * 字符串做两次UTF-8的URL编码
	 */
	public static String encodeUTF8(String str) {
		String strUtf8 = str;
		try {
			if (strUtf8 == null) {
				strUtf8 = "";
			} else {
				// A space becomes + on the first pass and %2B on the second.
				strUtf8 = URLEncoder.encode(str, "UTF-8");
				strUtf8 = URLEncoder.encode(strUtf8, "UTF-8");// 两次编码
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return strUtf8;
	}
}
