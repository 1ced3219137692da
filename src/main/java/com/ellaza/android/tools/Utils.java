package com.ellaza.android.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.ellaza.android.maps.util.StringUtil;
import com.ellaza.android.pad.com.Tools;

/**
 * String, number and date helpers shared by the app, the dynamic engine and the ads.
 */
public class Utils {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * An empty or missing value reads as 0; any other text that is not a number throws
	 * NumberFormatException.
	 */
	public static int str2Int(String str) {
		if (str == null || "".equals(str.trim())) {
			return 0;
		}
		return Integer.parseInt(str.trim());
	}

	public static boolean isStrAvail(String str) {
		return StringUtil.isNotBlank(str);
	}

	public static String formatStr(String str) {
		return str == null ? "" : str;
	}

	/** Metres as "850米" below a kilometre, else "2.5公里". */
	public static String formatKM(int meters) {
		if (meters < 1000) {
			return meters + "米";
		}
		return String.format("%.1f公里", meters / 1000.0);
	}

	public static String getTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** The first number of a phone field that may hold several, or "" when it holds none. */
	public static String availPhoneNum(String phone) {
		if (!isStrAvail(phone)) {
			return "";
		}
		for (String part : phone.split("[,;/，；、\\s]+")) {
			String num = part.replaceAll("[^0-9+\\-]", "");
			if (num.matches(".*[0-9].*")) {
				return num;
			}
		}
		return "";
	}

	public static String encodeUTF8(String str) {
		return Tools.encodeUTF8(str);
	}

	public static Calendar formatDateDefault(long time) {
		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(time);
		return cd;
	}

	/** 0 is Sunday, 6 is Saturday. */
	public static String getWeekStr(int week) {
		return WEEK[((week % 7) + 7) % 7];
	}
}
