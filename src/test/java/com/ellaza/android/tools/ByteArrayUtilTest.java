package com.ellaza.android.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteArrayUtilTest {
	@Test
	public void twoBytesReadSigned() {
		assertEquals(-1, ByteArrayUtil.byte2Int(new byte[] { (byte) 0xff, (byte) 0xff }));
		assertEquals(258, ByteArrayUtil.byte2Int(ByteArrayUtil.to2bytes(258)));
	}
}
