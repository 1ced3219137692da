/*
 * Holds a debug flag and date formatters, but log has an empty body, so calls produce no output.
 */
package com.ellaza.android.maps.util;

import java.text.SimpleDateFormat;

public class DebugLog
{
  private static boolean debug = false;

  private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

  private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss S");

  public static void log(String tag, String message)
  {
  }
}
