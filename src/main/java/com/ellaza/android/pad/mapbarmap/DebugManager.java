/*
 * Debug output helper that does nothing unless the static bDebug flag is true. println sends a
 * tagged line to standard output and appends it with a timestamp to a per-day text file under
 * MAPBAR_DATA_PATH plus MapLogs/. catchLogError dumps error-level AndroidRuntime entries from
 * logcat and keeps them only when they mention an exception and the package name. It then clears
 * logcat and appends the kept text to the same daily file. Both paths end in writeDebug, which is
 * synchronized so that whole lines are appended one call at a time.
 */
package com.ellaza.android.pad.mapbarmap;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to manage the debug info,control the debug info print into
 * the file or on the screen.
 * 
 */
public class DebugManager {
  
    
     /**
     * print the debug info on screen and into the log file, only while debugging.
     * 
     * @param tag
     * @param word
     */
    public static void println(String tag, String word)
    {
        // With the flag off, nothing is printed and no file is opened.
        if (bDebug)
        {                 
            StringBuilder wordBuilder = new StringBuilder();
            wordBuilder.append(tag).append(" ").append(word);

            // Screen
            System.out.println(wordBuilder.toString());

            // File
            writeDebug(wordBuilder.toString(), true);
        }
    }

    
     /**
     * write debug info into file.
     * 
     * @param word
     * @param bTime
     */
    private synchronized static void writeDebug(String word, boolean bTime)
    {

        long lTime = System.currentTimeMillis();
        String sTime = null;

        FileOutputStream fo = null;
        try
        {
            File file = null;
            File fileDir = null;
            
            // Errors from here to the write go to the empty catch below, so a line that cannot be
            // written is dropped.
            fileDir = new File(Configs.MAPBAR_DATA_PATH+LOG_FILE_PATH);
            if (!fileDir.exists() || !fileDir.isDirectory())
            {
                fileDir.mkdirs();
            }
            StringBuilder file_name = new StringBuilder();
            // One file per day: the name is the eight-digit year-month-day form of the current
            // time plus .txt, so all calls on the same day share a file.
            file_name.append(fileDir.getAbsolutePath()).append(File.separator)
                    .append(mSdf.format(lTime)).append(".txt");
            file = new File(file_name.toString());

            // The true argument opens in append mode, so each call adds to the day's file.
            fo = new FileOutputStream(file, true);

            StringBuilder wordBuilder = new StringBuilder();

            // When bTime is set, the line is prefixed with a yyyy-MM-dd HH:mm:ss.S stamp;
            // catchLogError passes false because logcat lines already carry times.
            if (bTime)
            {
                sTime = mSdfLog.format(lTime);
                wordBuilder.append(sTime).append(" ");
            }
            wordBuilder.append(word).append("\n");
            // With debug on, println has already printed the line, so it shows twice on standard
            // output, the second time with the stamp.
            System.out.println(wordBuilder.toString());
            // The file text is written as GBK bytes, so readers of the log file must use that
            // charset.
            fo.write(wordBuilder.toString().getBytes("GBK"));

        } catch (Exception e)
        {

        } finally
        {
            // Closing in finally releases the stream even when the write fails.
            if (fo != null)
            {
                try
                {
                    fo.close();
                } catch (IOException e)
                {
                }
            }
        }
    }

    
     /**
     * catch error log about this app's exception into the debug log file
     * under MAPBAR_DATA_PATH/MapLogs/
     * 
     * @param context
     */
    public static void catchLogError(Context context)
    {
        if (bDebug)
        {

            String sErrorLog = "";
            Process process = null;
            BufferedReader bufferedReader = null;
            try
            {
                // Package name
                String sPackageName = "com.ellaza.android";

                String sLog = "";

                // List of commands
                List<String> lCommands = new ArrayList<String>();
                // -d dumps the current buffer and exits, -v time adds timestamps, and -s with
                // AndroidRuntime:E keeps only error-level AndroidRuntime entries.
                lCommands.add("logcat");
                lCommands.add("-d");
                lCommands.add("-v");
                lCommands.add("time");

                lCommands.add("-s");
                lCommands.add("AndroidRuntime:E");

                // Execute the command
                process = Runtime.getRuntime().exec(
                        lCommands.toArray(new String[lCommands.size()]));

                // Read the command output
                bufferedReader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()), 1024);

                String sLine = bufferedReader.readLine();

                boolean bException = false;
                boolean bMapbarException = false;

                while (sLine != null)
                {

                    // Lines containing "thread attach failed" are left out of the saved text but
                    // are still checked for the two markers below.
                    if (sLine.indexOf("thread attach failed") < 0)
                    {
                        sLog += sLine + '\n';
                    }

                    // The exception check ignores case, while the package-name check below is
                    // case-sensitive.
                    if (!bException)
                        if (sLine.toLowerCase().indexOf("exception") >= 0)
                            bException = true;
                    if (!bMapbarException)
                        if (sLine.indexOf(sPackageName) >= 0)
                            bMapbarException = true;
                    sLine = bufferedReader.readLine();
                }

                // Both markers may come from different lines anywhere in the dump; if either is
                // missing, sErrorLog stays empty.
                if (sLog.length() > 0 && bException && bMapbarException)
                {
                    sErrorLog = sLog;
                }

                // Clear the log
                process.destroy();
                // Clearing the buffer keeps the next call from reporting the same crash again;
                // waitFor blocks until the clear finishes.
                process = Runtime.getRuntime().exec("logcat -c");
                process.waitFor();

            } catch (Exception e)
            {

            } finally
            {
                if (bufferedReader != null)
                {
                    try
                    {
                        bufferedReader.close();
                    } catch (IOException e)
                    {
                    }
                }
                if (process != null)
                {
                    process.destroy();
                }
            }

            // When nothing was kept, this appends just a newline, with no stamp because bTime is
            // false.
            writeDebug(sErrorLog, false);
        }
    }

    /**
     * Both formatters are used only inside the synchronized writeDebug, so they are never shared
     * between threads at the same moment.
     */
    private static final SimpleDateFormat mSdf = new SimpleDateFormat(
            "yyyyMMdd");

    private static final SimpleDateFormat mSdfLog = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.S");

    private final static String LOG_FILE_PATH = "MapLogs/";
    
    public static boolean bDebug = false;

}
