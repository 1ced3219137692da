/*
 * Static helpers: integer ceiling division, image bytes to Drawable, percent-encoding of strings,
 * a non-zero check on a point and a charset index to charset name.
 */
package com.ellaza.android.pad.com;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Tools {

	/**
	 * Rounds the quotient up when there is a remainder: ceil(7, 3) gives 3, ceil(6, 3) gives 2; a
	 * factor of 0 throws ArithmeticException.
	 */
	public static int ceil( int source , int factor ) {
		int tmp = source % factor;
		return tmp != 0 ? ( source / factor + 1 ) : ( source / factor );
	}

	/**
	 * 字节转化成Drawable
	 * @param byetData
	 * @return
	 */
	public static final Drawable byteToDrawable(byte[] byetData) {
		Drawable imgDraw;
		InputStream imStream = new BufferedInputStream(
				new ByteArrayInputStream(byetData));
		try {
			// An exception while decoding returns null; the finally block closes the stream on
			// both paths.
			imgDraw = Drawable.createFromStream(imStream, "drawable");
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (imStream != null) {
					imStream.close();
					imStream = null;
				}
			} catch (Exception e) {
			}
		}
		return imgDraw;
	}
	
	/**
	 * UTF8编码
	 * @param _szName
	 * @return
	 */
	public static String encodeUTF8(String _szName) {
		if (_szName == "" || _szName == null)
			return "";
		// Nine chars per input char covers the worst case of three UTF-8 bytes, each written as
		// %XX.
		StringBuffer sb = new StringBuffer(_szName.length() * 9);
		try {
			for (int i = 0; i < _szName.length(); i++) {
				char ch = _szName.charAt(i);
				// Only chars above 255, spaces and percent signs are encoded, so a space becomes
				// %20 and ASCII letters pass through unchanged.
				if (ch > 255 || ch == ' ' || ch == '%') {
					byte[] b = String.valueOf(ch).getBytes("utf-8");
					for (int j = 0; j < b.length; j++) {
						sb.append('%').append(
								Integer.toHexString(b[j] & 0xFF)
										.toUpperCase());
					}
				} else {
					sb.append(ch);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}
	
	public static boolean isAvailPoint(Point pt){
		if(pt == null)
			return false;
		if(pt.x!=0&&pt.y!=0)//两者都不为0时表示坐标合法
			return true;
		return false;
	}

	/**
	 * The charset name for a charset index in a server reply (the ad server's byte 1): 0 UTF-8,
	 * 1 GBK, 2 UTF-16; any other index reads as UTF-8.
	 */
	public static String getStrCode(int index) {
		switch (index) {
		case 1:
			return "GBK";
		case 2:
			return "UTF-16";
		default:
			return "UTF-8";
		}
	}
}
