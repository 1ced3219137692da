/*
 * Holds global map settings as static fields: resolution-dependent paths, density scale, per-level
 * scale tables and the image host. The static initializer works out the SDK version and builds the
 * initial paths, and updateScale rebuilds the paths after the resolution changes.
 * selectFastestHost restores the saved host index from shared preferences and starts one
 * HostPinger thread per host. Those threads call saveHost, which updates imageHost and persists
 * the winning index.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.reflect.Field;

public class MapConfig2
{
  public static String productCode = "emg";
  public static boolean enabled = true;
  public static final int sdkVersion;
  public static int resolution = 300;
  public static int currentResolution = 300;
  public static int mapLevel = 0;

  public static int level = 0;

  public static float densityScale = 2.0F;
  public static float labelSize = 12.0F;
  public static String mapHost;
  public static String mapName;
  public static String mapPath;
  private static boolean pingEnabled = true;

  private static String[] imageHosts = { "http://tiles1.example", "http://tiles2.example", "http://tiles3.example", "http://tiles.example" };
  public static String mapBankPath;
  public static String imageHost;
  public static String imageHostName;
  public static String defaultStyle;
  public static String statsUrl;
  public static String mobilePath;
  /**
   * scaleMeters, scaleMetersAlt and scaleOffsets each hold 17 entries indexed by level, and
   * getScaleCount reports that length.
   */
  private static final int[] scaleMeters = { 4500000, 2000000, 1000000, 500000, 250000, 100000, 50000, 25000, 10000, 5000, 2500, 1000, 500, 250, 100, 50, 25 };

  private static final int[] scaleMetersAlt = { 3600000, 1600000, 800000, 400000, 200000, 80000, 40000, 20000, 8000, 4000, 2000, 800, 400, 200, 80, 40, 20 };

  private static final int[] scaleOffsets = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  static
  {
    // SDK_INT is read by reflection so that older platforms fall back to the SDK string
    int version = 3;
    try
    {
      // Parsing the SDK string first gives version a value even when the SDK_INT lookup fails; if
      // parsing fails too, version stays 3.
      version = Integer.parseInt(Build.VERSION.SDK);
      Build.VERSION buildVersion = new Build.VERSION();
      Class versionClass = buildVersion.getClass();
      if (versionClass != null)
      {
        Field sdkIntField = versionClass.getField("SDK_INT");
        if (sdkIntField != null)
          version = sdkIntField.getInt(buildVersion);
      }
    }
    catch (Error error)
    {
    }
    catch (Exception exception)
    {
    }
    sdkVersion = version;

    // Static field initializers run before this block in textual order, so productCode and
    // resolution are already set here, giving "/maplite/mapbank/emg/cn/300/".
    mapBankPath = "/maplite/mapbank/" + productCode + "/cn/" + resolution + "/";

    imageHost = imageHosts[0];
    imageHostName = null;

    defaultStyle = "default";

    statsUrl = "http://traffic.example";
    mobilePath = "/mobile/cn/" + resolution + "/";
  }

  /**
   * resolution itself is not changed here; callers set it first so that currentResolution and both
   * paths pick up the new value.
   */
  public static void updateScale(boolean isIdigi)
  {
    if (isIdigi)
      densityScale = 1.5F;
    else
      densityScale = 1.0F;
    labelSize = 12.0F;

    currentResolution = resolution;

    mapBankPath = "/maplite/mapbank/" + productCode + "/cn/" + resolution + "/";
    mobilePath = "/mobile/cn/" + resolution + "/";
  }

  /**
   * There is no bounds check, so a level outside 0 to 16 throws ArrayIndexOutOfBoundsException;
   * the other getters behave the same way.
   */
  public static int getScaleMeters(int level)
  {
    return scaleMeters[level];
  }

  public static int getScaleMetersAlt(int level) {
    return scaleMetersAlt[level];
  }

  public static int getScaleOffset(int level) {
    return scaleOffsets[level];
  }

  public static int getScaleCount() {
    return scaleMeters.length;
  }

  // Restores the last chosen image host, then pings every host in the background to pick the fastest one
  public static void selectFastestHost(Context context)
  {
    if (!pingEnabled) {
      return;
    }
    try
    {
      SharedPreferences prefs = context.getSharedPreferences("MAPBAR_IMG_HOST", Context.MODE_PRIVATE);
      if (prefs != null) {
        // A stored index at or beyond the host count is ignored, leaving imageHost unchanged.
        int old = prefs.getInt("index", 0);
        if (old < imageHosts.length)
          imageHost = imageHosts[old];
      }
      MapConfig2.LatencyHolder holder = new MapConfig2.LatencyHolder();
      // 100000 ms is the starting bar, so any host averaging under it can win.
      holder.setLatency(100000.0D);

      // The threads are started and never joined, so this returns before any ping finishes and
      // imageHost may change later.
      for (int i = 0; i < imageHosts.length; i++) {
        String host = imageHosts[i];
        new Thread(new HostPinger(host, holder, prefs, i)).start();
      } } catch (Exception exception) {
    }
  }

  /**
   * Synchronized on the class so that pinger threads do not interleave their writes of host, name
   * and index.
   */
  static synchronized void saveHost(String host, String name, SharedPreferences prefs, int index) {
    imageHost = host;
    imageHostName = name;
    if (prefs != null) {
      SharedPreferences.Editor edit = prefs.edit();
      edit.putInt("index", index);
      edit.commit();
    }
  }

  static class LatencyHolder
  {
    private double latency;

    public final double getLatency()
    {
      return this.latency;
    }

    public final void setLatency(double latency)
    {
      this.latency = latency;
    }
  }
}
