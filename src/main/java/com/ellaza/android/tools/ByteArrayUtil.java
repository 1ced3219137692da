package com.ellaza.android.tools;

/**
 * Big-endian integers in the binary formats that the app reads and writes. Two bytes read
 * as a signed short, so 0xFFFF is -1; four bytes as a signed int.
 */
public class ByteArrayUtil {

	public static int byte2Int(byte[] bytes) {
		return toInt(bytes, 0, bytes.length);
	}

	public static int toInt(byte[] bytes, int offset, int len) {
		int value = 0;
		for (int i = 0; i < len; i++) {
			value = (value << 8) | (bytes[offset + i] & 0xff);
		}
		if (len == 2) {
			return (short) value;
		}
		return value;
	}

	/** The high and the low four bits of a byte. */
	public static int[] byteTo2Int(byte b) {
		return new int[] { (b >> 4) & 0x0f, b & 0x0f };
	}

	public static byte[] to2bytes(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] to4bytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
