/*
 * Initialises Ilog on a bare Application and writes a debug line, an error line and a
 * request-error line. It then polls the log folder until the last line appears and checks the
 * file's contents and name.
 */
package com.fentaria.loglib;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.veldevan.imihome.TheProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The log folder that feedback sends: once set up, lines go to a daily file there, debug lines
 * only in debug builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IlogTest {

    /**
     * Polls because the file may be written after the calls return; only the first file in the
     * folder is read.
     */
    private static String waitForLog(File dir, String needle) {
        String[] text = new String[1];
        TheProgram.waitUntil("the line '" + needle + "' in the log folder's file", () -> {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return false;
            }
            try {
                text[0] = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // Wrapped because the lambda cannot throw a checked exception.
                throw new UncheckedIOException(e);
            }
            return text[0].contains(needle);
        });
        return text[0];
    }

    @Test
    public void linesGoToTheDailyFileOfTheLogFolder() throws Exception {
        // With false passed, the test expects the debug line below to be left out.
        Ilog.initDefault(RuntimeEnvironment.getApplication(), false);
        File dir = new File(Ilog.getLogDirPath());
        assertTrue(dir.isDirectory());

        Ilog.d("Bind", "hidden in release");
        Ilog.e("Bind", "bind failed");
        Ilog.reqErrorLogForamt("renameDevice", 30000, "name refused");
        // Waits for the last line written, with the other lines coming before it.
        String text = waitForLog(dir, "name refused");

        assertTrue(text.contains("E/Bind: bind failed"));
        assertTrue(text.contains("renameDevice code:30000 msg:name refused"));
        assertTrue(!text.contains("hidden in release"));
        // Expects a four-digit year, two-digit month and two-digit day, followed by .log.
        assertTrue(dir.listFiles()[0].getName().matches("\\d{4}-\\d{2}-\\d{2}\\.log"));
    }
}
