/*
 * Downloads a file from a MockWebServer that sends its body slowly, cancels the download after the
 * first progress callback, then checks what the listener heard and what is left in the cache
 * folder. Events turns each url-style callback into one word in a thread-safe list. The test
 * thread reads that list while the download's own thread may still be adding to it.
 */
package com.veldevan.link.sdk.download.down;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldevan.imihome.TheProgram;
import com.veldevan.link.sdk.download.RNDownloadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** A plugin's file download on a slow server, cancelled while it runs. */
@RunWith(RobolectricTestRunner.class)
public class HttpFileDownloadManagerTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, and tearDown
     * shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void cancelledDownloadStopsAndReportsNoSuccess() throws Exception {
        // 32 KB at 4 KB every 100 ms: the whole body takes about 0.8 s
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[32 * 1024]))
                .throttleBody(4 * 1024, 100, TimeUnit.MILLISECONDS));
        // The response is queued before the url is handed out, so the download's only request gets
        // the slow body.
        server.start();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        List<String> events = new CopyOnWriteArrayList<>();
        // The manager writes into the app's cache folder, and the checks at the end look for a.bin
        // and a.bin.tmp there.
        HttpFileDownloadManager manager = new HttpFileDownloadManager(RuntimeEnvironment.getApplication(), "ev", dir.getPath());
        manager.download(server.url("/a.bin").toString(), "a.bin", new Events(events));
        // Cancelling only after a progress event means the body is mid-transfer: at 4 KB per 100
        // ms, about 0.7 s of the 0.8 s are still to come.
        TheProgram.waitUntil("the download's first progress", () -> events.contains("downloading"));

        manager.cancel();
        // Two seconds is longer than the whole slow body takes, so a download that ignored the
        // cancel would have had time to finish and report success.
        Thread.sleep(2000);
        assertTrue(events.toString(), events.contains("cancel"));
        assertFalse(events.toString(), events.contains("success"));
        // Neither the finished file nor a partial .tmp file may remain after the cancel.
        assertFalse(new File(dir, "a.bin").exists());
        assertFalse(new File(dir, "a.bin.tmp").exists());
    }

    /**
     * Records only the callbacks that take a url; the five overloads without one are left empty,
     * so they never add to events.
     */
    private static final class Events implements RNDownloadListener {
        private final List<String> events;

        Events(List<String> events) {
            this.events = events;
        }

        @Override
        public void error(String url, String fileName, Exception e) {
            events.add("error");
        }

        @Override
        public void downloading(String url, String fileName, int max, int progress) {
            events.add("downloading");
        }

        @Override
        public void success(String url, String savePath) {
            events.add("success");
        }

        @Override
        public void cancel(String url, String savePath) {
            events.add("cancel");
        }

        @Override
        public void start(String url, String savePath) {
            events.add("start");
        }

        @Override
        public void start() {
        }

        @Override
        public void downloading(int max, int progress) {
        }

        @Override
        public void done(File file) {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void error(Exception e) {
        }
    }
}
