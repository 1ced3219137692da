/*
 * encode packs pairs through tobytes and Base64.encode; getWd2Cn checks the reply's fields, passes
 * one through Base64.decode and rebuilds pairs with toInt. Failures inside their try blocks return
 * null instead of throwing.
 */
package com.ellaza.android.pad.datamodel;

import com.ellaza.android.location.Base64;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

/**
 * 将经纬度坐标与Base64文本相互转换。
 * 服务器返回的路线以"|"分隔，第2段为"$#"，第7段为坐标的Base64编码。
 * 每个坐标占8个字节：前4个字节为经度，后4个字节为纬度，高位在前。
 */
public class PositionAnalysis {

	private static final String TEXT_HEAD = "$#"; 
	private static final String PREFERRED_ENCODING = "iso-8859-1";

	/**
	 *编码
	 * 
	 * @param in
	 * @return
	 */
	public static String encode(int[][] in) {
		// Each row of in must hold at least two ints; a shorter row throws inside the try and the
		// method returns null, as does any encoding error.
		String out_s = null;

		try {
			final byte[] encodeBytes = new byte[in.length * 8];

			for (int i = 0, j = in.length; i < j; i++) {
				final int lon_i = in[i][0];
				final int lat_i = in[i][1];
				final byte[] lon_b = tobytes(lon_i);
				final byte[] lat_b = tobytes(lat_i);

				System.arraycopy(lon_b, 0, encodeBytes, i * 8, 4);
				System.arraycopy(lat_b, 0, encodeBytes, i * 8 + 4, 4);
			}

			out_s = Base64.encode(encodeBytes,PREFERRED_ENCODING);

		} catch (Exception e) {

		}

		return out_s;
	}
	
	/**
	 * int 转为byte[]，第一个为最高字节，以此类推。
	 * @param intValue
	 * @return
	 */
	public static byte[] tobytes(int intValue) {
		byte[] bytes = new byte[4];
		// Each byte is masked then shifted into place and the cast keeps the low eight bits, so -1
		// becomes four 0xFF bytes and 0x01020304 becomes 1, 2, 3, 4.
		bytes[0] = (byte) ((intValue & 0xff000000) >> 24);
		bytes[1] = (byte) ((intValue & 0x00ff0000) >> 16);
		bytes[2] = (byte) ((intValue & 0x0000ff00) >> 8);
		bytes[3] = (byte) ((intValue & 0x000000ff) >> 0);
		return bytes;
	}

	/**
	 * @param res 以"|"分隔的路线信息
	 * @return int[][] 格式为 Point[序号][0,1] 0 为经度 ,1 为纬度；格式不符时返回null
	 * */
	public static int[][] getWd2Cn(String res) {

		int[][] out = null;
		// res must not be null because the split runs outside the try; String.split drops trailing
		// empty fields, so they do not count toward the eight required.
		String[] infos = res.split("\\|");
		if (infos == null || infos.length < 8) {
			return null;
		}
		String head = infos[1];
		if (!head.equals(TEXT_HEAD)) {
			return null;
		}

		try {
			String road = infos[6];
			byte[] decodeBytes = null;
			if (road == null || road.trim().length() == 0) 
				return null;
			byte[] wmp_txt = null;
			try {
				wmp_txt = road.getBytes(PREFERRED_ENCODING);
			} catch (UnsupportedEncodingException e) {
				wmp_txt = road.getBytes();
			}

			decodeBytes = Base64.decode(wmp_txt, wmp_txt.length);
			// Integer division drops trailing bytes that do not fill a whole 8-byte pair; 20
			// decoded bytes give two pairs.
			out = new int[decodeBytes.length / 8][2];

			for (int i = 0, j = decodeBytes.length / 8; i < j; i++) {

				int lon = toInt(decodeBytes, (i * 8) + 0, 4);
				int lat = toInt(decodeBytes, (i * 8) + 4, 4);
				out[i][0] = lon;
				out[i][1] = lat;
			}
			return out;
		} catch (Exception e) {
		}
		return null;

	}

	/**
	 * 将 b 中从 offset 起的 length 个字节按高位在前转为 int。
	 * @param b
	 * @param offset
	 * @param length
	 * @return
	 */
	private static int toInt(byte[] b, int offset, int length) {
		int ret = 0;
		int len = b.length;
		if (offset < len) {
			for (int i = 0; i < length; i++) {
				// Positions past the array end add nothing, so a short tail yields a smaller value
				// instead of an exception; bytes 0, 1, 0, 0 read as 65536.
				if (offset + i < len) {
					byte tmp = b[offset + i];
					int b2 = tmp & 0xff;
					int _ret = b2 << ((length - i - 1) * 8);
					ret += _ret;
				}
			}
		}
		return ret;
	}
}
