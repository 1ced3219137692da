package com.ellaza.android.location;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks) in the shapes PositionAnalysis calls.
 */
public class Base64 {

	/**
	 * The Base64 text of data, as characters of the given charset.
	 */
	public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
		return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), charset);
	}

	/**
	 * Decodes the first len bytes of src.
	 */
	public static byte[] decode(byte[] src, int len) {
		return android.util.Base64.decode(src, 0, len, android.util.Base64.DEFAULT);
	}
}
