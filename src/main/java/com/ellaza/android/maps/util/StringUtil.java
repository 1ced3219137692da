/*
 * Tells whether a string is non-null and not empty after trimming.
 */
package com.ellaza.android.maps.util;

public class StringUtil
{
  public static boolean isNotBlank(String value)
  {
    return (value != null) && (value.trim().length() > 0);
  }
}
