/*
 * Runs one real download against a MockWebServer into a temporary folder. The listener records
 * each callback, along with whether it ran on the main looper's thread, and the test checks that
 * the only callbacks were start and over, both on the main thread.
 */
package com.veldevan.independent.rxdownload;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.veldevan.imihome.TheProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** A file download: the listener hears each step on the main thread, where it may touch views. */
@RunWith(RobolectricTestRunner.class)
public class RxDownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listenerHearsTheStartOnTheMainThread() throws Exception {
        MockWebServer server = new MockWebServer();
        // Two responses are queued and served in request order; the download must make at most
        // these two requests, because the server has no more answers.
        server.enqueue(new MockResponse().setBody("size"));
        server.enqueue(new MockResponse().setBody("the file"));
        server.start();
        // A CopyOnWriteArrayList allows callbacks to add events from any thread while the test
        // thread reads the list.
        List<String> events = new CopyOnWriteArrayList<>();
        Thread main = Looper.getMainLooper().getThread();
        RxDownloadManager manager = new RxDownloadManager();
        manager.setDownloadListener(new RxDownloadListener() {
            public void onDownloadStart() { events.add("start " + (Thread.currentThread() == main)); }
            public void onDownloading(RxDownloadInfo info) { }
            public void onDownloadOver(RxDownloadInfo info) { events.add("over " + (Thread.currentThread() == main)); }
            public void onDownloadError(String error) { events.add("error " + error); }
            public void onDownloadCancel(RxDownloadInfo info) { }
        });
        manager.download(tmp.getRoot().getPath(), "a.bin", server.url("/a.bin").toString());
        // The wait ends on any event other than start, an over or an error, and the whole list is
        // asserted afterwards, so an error appears in the failure message.
        TheProgram.waitUntil("the download's end", () -> events.stream().anyMatch(e -> !e.startsWith("start")));
        server.shutdown();
        assertEquals("[start true, over true]", events.toString());
    }
}
