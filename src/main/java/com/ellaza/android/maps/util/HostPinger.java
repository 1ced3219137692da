/*
 * Measures latency to one image host by running the system ping command and parsing its output,
 * and makes the host current if it beats the shared best latency. Several instances run on
 * separate threads sharing one LatencyHolder, and the winner is saved through MapConfig2.saveHost
 * with its index. Any failure is ignored, and the ping process is destroyed in finally.
 */
package com.ellaza.android.maps.util;

import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class HostPinger
  implements Runnable
{
  private SharedPreferences prefs;
  private int index;
  private String host;
  private MapConfig2.LatencyHolder latencyHolder;

  HostPinger(String host, MapConfig2.LatencyHolder latencyHolder, SharedPreferences prefs, int index)
  {
    this.host = host;
    this.latencyHolder = latencyHolder;
    this.prefs = prefs;
    this.index = index;
  }

  public final void run()
  {
    Process process = null;
    try
    {
      process = Runtime.getRuntime().exec("ping -c 5 " + this.host.replace("http://", ""));
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
      // The first line of output is read here and never parsed; the loop reads up to five further
      // lines.
      String line = reader.readLine();
      int i = 0;
      String address = "";
      double totalTime = 0.0D;
      int j = 0;
      // Sums the "time=... ms" values of up to five reply lines and takes the address after "from"
      for (; (line != null) && (i < 5); i++) {
        line = reader.readLine();
        DebugLog.log("Configs", line);
        int n = line.indexOf("time=");
        int k;
        if (n > 0) {
          k = line.indexOf("ms", n);
          if (k > 0)
            try {
              // The text between "time=" and "ms" is parsed, so "time=23.4 ms" adds 23.4; text
              // that fails to parse is skipped and not counted.
              totalTime += Double.parseDouble(line.substring(n + 5, k).trim());
              j++;
            } catch (Exception parseException) {
            }
        }
        k = line.indexOf("from");
        if (k > 0) {
          int colon = line.indexOf(":", k);
          if (colon > 0)
            try {
              // The reply address is the text between "from" and the following colon, trimmed.
              address = line.substring(k + 4, colon).trim();
            }
            catch (Exception substringException)
            {
            }
        }
      }
      // An average is used only when at least three replies were parsed.
      if (j > 2) {
        double average = totalTime / j;
        // Only an average below the best so far replaces the host; the caller's starting value
        // sets the first bar.
        if (average < this.latencyHolder.getLatency())
        {
          this.latencyHolder.setLatency(average);
          MapConfig2.saveHost(this.host, address, this.prefs, this.index);
          DebugLog.log("Configs", "imgCurrentHost=" + MapConfig2.imageHost + "; " + address + "; Average=" + average + " ms");
        }
      }
    }
    catch (Exception exception)
    {
    }
    finally {
      if (process != null)
        process.destroy();
    }
  }
}
