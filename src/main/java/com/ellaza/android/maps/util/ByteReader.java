package com.ellaza.android.maps.util;

public class ByteReader
{
  // Reads a big-endian int starting at offset
  public static int readInt(byte[] data, int offset)
  {
    // Needs offset + 3 < data.length; bytes 00 00 01 02 give 258.
    return (data[offset] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | data[(offset + 3)] & 0xFF;
  }
}
