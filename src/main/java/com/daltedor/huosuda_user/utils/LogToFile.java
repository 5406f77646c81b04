/*
 * Sends each i or e call to logcat and then appends a timestamped "time level/tag: msg" line to
 * log.txt in the app's files dir.
 */
package com.daltedor.huosuda_user.utils;

import android.util.Log;

import com.daltedor.huosuda_user.misc.App;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs through android.util.Log and appends the line to files/log.txt of the app.
 */
public class LogToFile {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    /**
     * Synchronized, so lines written from different threads are not interleaved in the file.
     */
    private static synchronized void write(String level, String tag, String msg) {
        App app = App.getInstance();
        // Before App.onCreate there is no context, so the line reaches logcat only.
        if (app == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The writer opens in append mode and closes after each line, keeping earlier entries.
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "log.txt"), true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Log.e("LogToFile", "write failed", e);
        }
    }
}
