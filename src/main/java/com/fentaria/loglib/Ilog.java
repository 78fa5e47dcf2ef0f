/*
 * Sends each line to logcat at once and, when a log folder is set, stamps it with time and level
 * and queues it for one background thread that appends it to that day's file. Until initDefault
 * runs only logcat gets lines, debug ones included, since sDebug starts true.
 */
package com.fentaria.loglib;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's log: every line goes to logcat and, once {@link #initDefault} has run, to a daily
 * file in the log folder that feedback sends on.
 */
public class Ilog {
    private static final String LOG_DIR = "imilog";
    /**
     * One daemon thread writes every line in the order it was queued, keeping file I/O off the
     * caller's thread.
     */
    private static final ExecutorService sWriter = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Ilog-writer");
        t.setDaemon(true);
        return t;
    });

    private static volatile Context sContext;
    private static volatile boolean sDebug = true;
    private static volatile String sLogDirPath;

    private Ilog() {
    }

    /**
     * Sets the folder of the log files under the app's files folder; in debug builds the
     * verbose and debug lines are kept too.
     */
    public static void initDefault(Context context, boolean isDebug) {
        // Falls back to the given context when it has no application context.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sDebug = isDebug;
        File dir = new File(sContext.getFilesDir(), LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        sLogDirPath = dir.getAbsolutePath();
    }

    public static Context getContext() {
        return sContext;
    }

    /** The folder of the log files, or "" before {@link #initDefault}. */
    public static String getLogDirPath() {
        return sLogDirPath == null ? "" : sLogDirPath;
    }

    /**
     * Only d checks sDebug; i, w and e lines are always logged.
     */
    public static void d(String tag, Object msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
            write("D", tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, String.valueOf(msg));
    }

    /** Logs the message followed by each of the values. */
    public static void i(String tag, String msg, Object... values) {
        // For example i("T", "bind", 3, null) logs "bind 3 null".
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object v : values) {
            sb.append(' ').append(v);
        }
        i(tag, sb.toString());
    }

    public static void w(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        write("E", tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    /** Logs a failed request as "tag code:<code> msg:<message>". */
    public static void reqErrorLogForamt(String tag, Object code, Object message) {
        // The tag also starts the message, so "Bind", 401, "timeout" logs "Bind code:401
        // msg:timeout" under tag Bind.
        e(tag, tag + " code:" + code + " msg:" + message);
    }

    private static void write(String level, String tag, String msg) {
        // Read once into a local so the queued write uses the folder current at logging time.
        final String dir = sLogDirPath;
        if (dir == null) {
            return;
        }
        final Date now = new Date();
        // New formatters on each call, since SimpleDateFormat is not thread-safe; the file name
        // comes from the logging time, so a line logged just before midnight goes to that day's
        // file even if written after.
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                + ' ' + level + '/' + tag + ": " + msg + '\n';
        final String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log";
        sWriter.execute(() -> {
            File file = new File(dir, name);
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(line);
            } catch (IOException ignored) {
                // logging must never break the caller
            }
        });
    }
}
