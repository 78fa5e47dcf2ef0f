/*
 * Runs the system logcat once to write the current log buffer into a new file named after the
 * current time in the shared log directory, and returns that file. It returns null only when that
 * directory is missing and cannot be created.
 */
package com.xiaomi.accountsdk.diagnosis.logcat;

import com.xiaomi.accountsdk.diagnosis.LogDirectory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 输出一个日志文件
 */
public class LogcatDumper {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created on first
     * get() through initialValue().
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };

    /**
     * 创建日志文件并输出日志
     *
     * @return 创建的文件，失败返回null
     */
    public static File dumpLogcat() {
        File logcatFile = newLogFile();
        File dir = logcatFile.getParentFile();
        // The directory is created on demand; if it neither exists nor can be made, no command
        // runs and null is returned.
        if (dir.exists() || dir.mkdirs()) {
            String command = "logcat -d -f " + logcatFile.getAbsolutePath();
            try {
                // waitFor blocks until logcat has finished writing, so the file is complete on
                // return; if exec or the wait fails, the stack trace is printed and the file is
                // still returned, possibly unwritten.
                Runtime.getRuntime().exec(command).waitFor();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return logcatFile;
        } else {
            return null;
        }
    }

    private static File newLogFile() {
        Date date = new Date();
        // The pattern gives a 14-digit year-to-second name, so two dumps in the same second map to
        // the same file path.
        String name = dateFormat.get().format(date);
        return new File(LogDirectory.getDirectory(), name + ".logcat");
    }
}
