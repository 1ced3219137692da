/*
 * Computes a lowercase hex MD5 fingerprint of an installed package's first signing certificate,
 * using PackageManager lookups and MessageDigest. A missing package or an unavailable algorithm
 * yields null rather than an exception.
 */
package com.ellaza.android.maps.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppSignature
{
  // Returns "SYSTEM" for system apps, otherwise the hex MD5 of the first signing certificate
  public static String getSignatureMd5(PackageManager packageManager, String packageName)
  {
    try
    {
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
      if (applicationInfo == null)
        return null;
      if ((applicationInfo.flags & 0x1) != 0)
        return "SYSTEM";
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 64);
      // Each check guards the indexing of signatures[0], so a package with no signature array, an
      // empty one or a null first entry gives null.
      if ((packageInfo == null) || (packageInfo.signatures == null) || (packageInfo.signatures.length == 0) || (packageInfo.signatures[0] == null))
        return null;
      byte[] signature = packageInfo.signatures[0].toByteArray();
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      if (messageDigest == null)
        return null;
      byte[] digest = messageDigest.digest(signature);
      if (digest == null)
        return null;
      // Each digest byte becomes two hex digits, so the buffer is sized at twice the digest
      // length; MD5's 16 bytes give a 32-character string.
      StringBuffer buffer = new StringBuffer(digest.length << 1);
      for (byte b : digest) {
        // %02x pads to two digits, so a byte of 5 prints as "05" and a negative byte such as -1
        // prints as "ff".
        buffer.append(String.format("%02x", Byte.valueOf(b)));
      }
      return buffer.toString();
    }
    catch (PackageManager.NameNotFoundException nameNotFoundException)
    {
    }
    catch (NoSuchAlgorithmException noSuchAlgorithmException)
    {
    }
    return null;
  }
}
