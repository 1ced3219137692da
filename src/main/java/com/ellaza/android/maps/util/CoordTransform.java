/*
 * Converts integer coordinates in 1/100000-degree units to and from a shifted system using small
 * sine- and cosine-based offsets. toOffset adds offsetLon and offsetLat to the input; fromOffset
 * subtracts them twice, the second pass evaluating the offsets at the first estimate to refine the
 * inverse. Both return degrees, latitude first.
 */
package com.ellaza.android.maps.util;

public class CoordTransform
{
  // Returns { shifted lat, shifted lon } in degrees for coordinates given in 1/100000 degree
  public static double[] toOffset(int lon, int lat)
  {
    // The remainder keeps the input's sign, so values stay within plus or minus 360 degrees in
    // these units.
    double x = lon % 36000000;
    double y = lat % 36000000;
    int shiftedLon = (int)(offsetLon(x, y) + x);
    // Each sum is truncated to int before dividing, which quantises results to 0.00001 degree.
    return new double[] { (int)(offsetLat(x, y) + y) / 100000.0D, shiftedLon / 100000.0D };
  }

  // Approximately reverses toOffset; also returns { lat, lon } in degrees
  public static double[] fromOffset(int lon, int lat)
  {
    double x = lon % 36000000;
    double y = lat % 36000000;

    int tx = (int)(-offsetLon(x, y) + x);
    int ty = (int)(-offsetLat(x, y) + y);

    // This pass also adds one unit in the direction of the input's sign; an input of 0 gets -1.
    tx = (int)((x > 0.0D ? 1 : -1) + (-offsetLon(tx, ty) + x));
    ty = (int)((y > 0.0D ? 1 : -1) + (-offsetLat(tx, ty) + y));

    return new double[] { ty / 100000.0D, tx / 100000.0D };
  }

  private static double offsetLon(double x, double y)
  {
    return x / 18000.0D * cosOf(y) + y / 9000.0D * sinOf(x);
  }

  private static double offsetLat(double x, double y)
  {
    return x / 18000.0D * sinOf(y) + y / 9000.0D * cosOf(x);
  }

  private static double cosOf(double x)
  {
    return Math.cos(x / 100000.0D);
  }

  private static double sinOf(double x)
  {
    return Math.sin(x / 100000.0D);
  }
}
