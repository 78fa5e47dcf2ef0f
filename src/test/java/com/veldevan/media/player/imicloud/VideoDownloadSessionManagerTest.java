/*
 * Runs VideoDownloadSessionManager against a MockWebServer whose dispatcher lists a session's
 * segments, gives a file url for each one and serves each segment AES-encrypted with the row's
 * key. Each test configures a fresh cache root, starts a VideoTaskItem and then waits, moving the
 * main looper's clock in 20 ms steps, until the listener sets done on success or error. The events
 * list keeps the callbacks in order. The session id in the request body picks the server's
 * behaviour: s-gone fails, s-none has no rows and s2 is held on a latch, while every other id gets
 * three rows. noDownloadUrl takes away the file address.
 */
package com.veldevan.media.player.imicloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.imihome.TheProgram;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.VideoDownloadManager;
import com.veldevan.media.player.imicloud.cache.imicloud.imicloudutils.IMICloudVideoUtils;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadListener;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskState;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.rn.core.localkit.module.ILDownloadFileModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Cloud video download: the session's segments are listed by the cloud, each is fetched from
 * the address the cloud gives, decrypted with its key and converted into the session's cache
 * folder, with a local proxy playlist for the player; the app hears progress and success. The
 * maker's API is a MockWebServer on loopback, reached through the net kit's base url setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoDownloadSessionManagerTest.App.class)
public class VideoDownloadSessionManagerTest {
    public static class App extends AApplication {
    }

    /**
     * Being static, this outlives each test instance: the net kit is initialised once per JVM, and
     * later tests only move its base url to their own server.
     */
    private static boolean kitReady;
    /**
     * These 16 bytes are both the AES-128 key and the CBC IV in encrypt, and also the videoKey
     * each listed row carries, so the code under test decrypts with the same key.
     */
    private static final String KEY = "0123456789abcdef";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MockWebServer server;
    private final List<String> events = new ArrayList<>();
    private boolean noDownloadUrl;
    /** Holds the cloud's answer for session s2 until the test opens it. */
    private final CountDownLatch s2Listed = new CountDownLatch(1);

    /**
     * Gives the clear bytes of segment i, used both by the server's encryption and by the file
     * checks; each index has different content, so swapped segments fail.
     */
    private static byte[] plain(int i) {
        return ("segment " + i + " of the cloud session").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] encrypt(byte[] plain) throws Exception {
        byte[] k = KEY.getBytes(StandardCharsets.UTF_8);
        // PKCS5 padding rounds up to the 16-byte block: segment 0's 30 clear bytes become 32
        // encrypted bytes.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return cipher.doFinal(plain);
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Branches are tried in order, so the session-specific cases must come before the branch
        // that answers every other session.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath();
                    // clone() reads a copy of the body and leaves the original for later reads.
                    // The s2 listing waits up to 60 s for the test to count the latch down, which
                    // keeps the second session in its listing step.
                    if (path.endsWith("api/app/imi_storage/session") && request.getBody().clone().readUtf8().contains("s2")) {
                        s2Listed.await(60, TimeUnit.SECONDS);
                    }
                    // A session the cloud cannot list gets HTTP 500.
                    if (path.endsWith("api/app/imi_storage/session") && request.getBody().clone().readUtf8().contains("s-gone")) {
                        return new MockResponse().setResponseCode(500);
                    }
                    // Code 0 with no result: a listing that has no rows.
                    if (path.endsWith("api/app/imi_storage/session") && request.getBody().clone().readUtf8().contains("s-none")) {
                        return new MockResponse().setBody("{\"code\":0,\"message\":\"\"}");
                    }
                    // Any other session, s1 and s2 included, gets the same three rows,
                    // dev/s1/0.mp4 to dev/s1/2.mp4, each with KEY as its key and a duration of
                    // 4000.
                    if (path.endsWith("api/app/imi_storage/session")) {
                        StringBuilder rows = new StringBuilder();
                        for (int i = 0; i < 3; i++) {
                            rows.append(i == 0 ? "" : ",").append("{\"videoPath\":\"dev/s1/").append(i)
                                    .append(".mp4\",\"videoKey\":\"" + KEY + "\",\"bucket\":\"b1\",\"duration\":4000}");
                        }
                        return ok("{\"rows\":[" + rows + "]}");
                    }
                    // With noDownloadUrl set, the download call succeeds but carries no
                    // downloadUrl.
                    if (path.endsWith("api/app/imi_storage/download") && noDownloadUrl) {
                        return new MockResponse().setBody("{\"code\":0,\"message\":\"\"}");
                    }
                    if (path.endsWith("api/app/imi_storage/download")) {
                        String body = request.getBody().readUtf8();
                        // Takes the segment index from the body, whether or not the slash is
                        // JSON-escaped: dev/s1\/2.mp4 and dev/s1/2.mp4 both give 2, and the answer
                        // points at /files/2.
                        String segment = body.replaceAll("(?s).*s1\\\\?/(\\d+)\\.mp4.*", "$1");
                        return ok("{\"downloadUrl\":\"" + server.url("/files/" + segment) + "\"}");
                    }
                    if (path.startsWith("/files/")) {
                        // /files/i serves encrypt(plain(i)), so /files/2 carries segment 2's bytes
                        // encrypted under KEY.
                        int i = Integer.parseInt(path.substring("/files/".length()));
                        return new MockResponse().setBody(new Buffer().write(encrypt(plain(i))));
                    }
                } catch (Exception e) {
                    // Any exception in the dispatcher becomes HTTP 500, including an interrupted
                    // latch wait or a file path that is not a number.
                    return new MockResponse().setResponseCode(500);
                }
                // Unknown paths get 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        // The server is bound to loopback on a free port, and the urls below carry that port.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        App app = (App) RuntimeEnvironment.getApplication();
        ILInitConfig config = new ILInitConfig().netConfig(new ILNetConfig().baseUrl(server.url("/").toString()).language("zh-CN"));
        new BaseApp(app).onInit(app, config);
        if (!kitReady) {
            // set up once per process, as at the program's start
            ILNetKit.getDefault().onInit(app, config);
            kitReady = true;
        }
        // Each test's server has its own port, so the base url is set every time, even when an
        // earlier test initialised the kit.
        ILNetKit.getDefault().setBaseUrl(server.url("/").toString());
    }

    /**
     * Wraps a result in the cloud's envelope, with code 0 and an empty message.
     */
    private static MockResponse ok(String result) {
        return new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":" + result + "}");
    }

    @After
    public void tearDown() throws Exception {
        // Counting down here means no dispatcher thread is left blocked on the s2 latch when the
        // server shuts down.
        s2Listed.countDown();
        // The manager is one instance shared by all tests; clearing its listener stops one test's
        // callbacks from setting another test's done flag or events.
        VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null);
        server.shutdown();
    }

    private File configure() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Each call makes a fresh folder under the rule's temp dir. Both managers take the same
        // config, so each task's files land here in a folder named by the MD5 of its url.
        File root = folder.newFolder("video-cache");
        LocalProxyConfig config = new VideoDownloadManager.Build(app)
                .setCacheRoot(root)
                .setUrlRedirect(false)
                .setCacheSize(322122547L)
                .setTimeOut(30000, 30000, 60000)
                .setConcurrentCount(1)
                .setIgnoreAllCertErrors(false)
                .buildConfig();
        VideoDownloadManager.getInstance().initConfig(config);
        VideoDownloadSessionManager.getInstance().initConfig(config);
        return root;
    }

    /**
     * Builds the fields a session download starts with; only sessionId varies, and the dispatcher
     * keys on it.
     */
    private static Map<String, Object> input(String sessionId) {
        Map<String, Object> input = new HashMap<>();
        input.put("productKey", "pk1");
        input.put("deviceId", "dev");
        input.put("startTime", 1_700_000_000_000L);
        input.put("endTime", 1_700_000_600_000L);
        input.put("token", "t");
        input.put("limit", 20);
        input.put("sessionId", sessionId);
        input.put("intelligentTypeList", new ArrayList<>());
        return input;
    }

    /** Lets the download of session sessionId run to its end, the main looper's clock going on 20 ms a round. */
    private static void waitForEnd(String sessionId, boolean[] done) {
        // Before each check the lambda moves the shadow main looper 20 ms on, so the manager's
        // delayed posts fire without any real waiting.
        TheProgram.waitUntil("the download of session " + sessionId + " to end", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done[0];
        });
    }

    /**
     * Only success and error set done[0] and end the wait. Progress is rounded to a whole percent,
     * so 66.7 is recorded as 67; speed and proxy-forbidden record nothing.
     */
    private IDownloadListener listener(boolean[] done) {
        return new IDownloadListener() {
            public void onDownloadDefault(VideoTaskItem t) { events.add("default"); }
            public void onDownloadPending(VideoTaskItem t) { events.add("pending"); }
            public void onDownloadPrepare(VideoTaskItem t) { events.add("prepare"); }
            public void onDownloadStart(VideoTaskItem t) { events.add("start"); }
            public void onDownloadProxyReady(VideoTaskItem t) { events.add("proxy " + t.getProxyUrl()); }
            public void onDownloadProgress(VideoTaskItem t) { events.add("progress " + Math.round(t.getPercent())); }
            public void onDownloadSpeed(VideoTaskItem t) { }
            public void onDownloadPause(VideoTaskItem t) { events.add("pause"); }
            public void onDownloadError(VideoTaskItem t) { events.add("error " + t.getError()); done[0] = true; }
            public void onDownloadProxyForbidden(VideoTaskItem t) { }
            public void onDownloadSuccess(VideoTaskItem t) { events.add("success"); done[0] = true; }
        };
    }

    @Test
    public void sessionIsDownloadedDecryptedAndConverted() throws Exception {
        File root = configure();
        Map<String, Object> input = input("s1");
        // The MD5 of this url names the task's cache folder; the session to fetch comes from
        // input's sessionId.
        String url = "https://local/video/dev/s1.imisv";
        VideoTaskItem item = new VideoTaskItem(url, input, 1);
        final boolean[] done = {false};
        VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(listener(done));
        VideoDownloadSessionManager.getInstance().startDownload(item, null);

        waitForEnd("s1", done);
        assertTrue(events.toString(), events.contains("success"));
        File dir = new File(root, LocalProxyUtils.computeMD5(url));
        for (int i = 0; i < 3; i++) {
            // Each converted segment equals the clear text of the same index, which shows both the
            // decryption with the row's key and the mapping from row to file.
            assertArrayEquals(plain(i), Files.readAllBytes(new File(dir, "seg_converter" + i + ".mp4").toPath()));
        }
        String playlist = new String(Files.readAllBytes(new File(dir, "proxy.m3u8").toPath()), StandardCharsets.UTF_8);
        // The proxy playlist is a complete HLS list: the #EXTM3U header, the last segment by name
        // and the end tag.
        assertTrue(playlist, playlist.startsWith("#EXTM3U"));
        assertTrue(playlist, playlist.contains("seg_converter2.mp4"));
        assertTrue(playlist, playlist.endsWith("#EXT-X-ENDLIST"));
        // Expects exactly 100 percent, allowing 0.01 because the percent is a float.
        assertEquals(100, item.getPercent(), 0.01);
    }

    @Test
    public void sessionTheCloudCannotListEndsInAnError() throws Exception {
        File root = configure();
        String url = "https://local/video/dev/s-gone.imisv";
        final boolean[] done = {false};
        VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(listener(done));
        VideoDownloadSessionManager.getInstance().startDownload(new VideoTaskItem(url, input("s-gone"), 1), null);
        waitForEnd("s-gone", done);
        // prepare comes first and an error comes last, and no segment file was written because the
        // listing failed.
        assertEquals("prepare", events.get(0));
        assertTrue(events.toString(), events.get(events.size() - 1).startsWith("error"));
        assertTrue(!new File(new File(root, LocalProxyUtils.computeMD5(url)), "seg_converter0.mp4").exists());
    }

    @Test
    public void sessionTheCloudAnswersWithoutRowsEndsInAnError() throws Exception {
        // Unlike s-gone, the HTTP call succeeds here, so the missing rows alone must end the task
        // in an error.
        configure();
        String url = "https://local/video/dev/s-none.imisv";
        final boolean[] done = {false};
        VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(listener(done));
        VideoDownloadSessionManager.getInstance().startDownload(new VideoTaskItem(url, input("s-none"), 1), null);
        waitForEnd("s-none", done);
        assertTrue(events.toString(), events.get(events.size() - 1).startsWith("error"));
    }

    @Test
    public void segmentTheCloudGivesNoAddressForEndsInAnError() throws Exception {
        File root = configure();
        // Listing works, but every download request is answered without an address, so no segment
        // can be fetched.
        noDownloadUrl = true;
        String url = "https://local/video/dev/s-nourl.imisv";
        final boolean[] done = {false};
        VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(listener(done));
        VideoDownloadSessionManager.getInstance().startDownload(new VideoTaskItem(url, input("s-nourl"), 1), null);
        waitForEnd("s-nourl", done);
        assertTrue(events.toString(), events.get(events.size() - 1).startsWith("error"));
        assertTrue(!new File(new File(root, LocalProxyUtils.computeMD5(url)), "seg_converter0.mp4").exists());
    }

    @Test
    public void downloadStoppedWhileTheCloudListsTheSegmentsDoesNotStart() throws Exception {
        File root = configure();
        String url = "https://local/video/dev/s1.imisv";
        VideoTaskItem item = new VideoTaskItem(url, input("s1"), 1);
        VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(listener(new boolean[1]));
        VideoDownloadSessionManager.getInstance().startDownload(item, null);
        // Stopped at once, while the listing request is still out.
        VideoDownloadSessionManager.getInstance().stopDownloadTask(item);

        // The info file appearing in the task folder shows the listing came back and was written.
        // The main looper is then run dry, so any start the manager posted would show up in
        // events.
        File listed = new File(new File(root, LocalProxyUtils.computeMD5(url)), IMICloudVideoUtils.INFO_FILE);
        TheProgram.waitUntil("the cloud's segment list of session s1", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return listed.exists();
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Only prepare and pause appear: the stop holds even though the listing came back after
        // it.
        assertEquals(Arrays.asList("prepare", "pause"), events);
    }

    /** The script starts a second session before the first ends: the second hears its own result. */
    @Test
    public void secondSessionStartedWhileTheFirstRunsAnswersItsOwnScriptEvent() throws Exception {
        // The module is called as a page's script would call it, with a React context whose JS
        // modules are a proxy that records each emit.
        File root = configure();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> emitted = new CopyOnWriteArrayList<>();
        ReactApplicationContext context = new ReactApplicationContext(activity) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                // Each JS module call becomes the line "event status downloadPath", built from
                // args[0] as the event name and args[1] as the data map.
                return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, (proxy, method, args) -> {
                    ReadableMap data = (ReadableMap) args[1];
                    emitted.add(args[0] + " " + data.getInt("status") + " " + data.getString("downloadPath"));
                    return null;
                }));
            }
        };
        context.onHostResume(activity);
        ILDownloadFileModule module = new ILDownloadFileModule(context);
        module.downloadImiCloudVideo("first", script("s1"), "/cloud", "s1.mp4", Arguments.createMap());
        // mTaskItem holds the task of the latest call, so it is read before the second call
        // replaces it.
        VideoTaskItem first = module.mTaskItem;
        module.downloadImiCloudVideo("second", script("s2"), "/cloud", "s2.mp4", Arguments.createMap());

        TheProgram.waitUntil("the download of session s1 to end", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return first.getTaskState() == VideoTaskState.SUCCESS;
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The s2 listing stays blocked until s1 has succeeded and the looper has gone idle, so the
        // second download runs wholly after the first one.
        s2Listed.countDown();
        TheProgram.waitUntil("the answer to the second download", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Status 1 or -1 from the second call ends the wait; only status 1 with s2's own
            // folder passes the check.
            return emitted.stream().anyMatch(e -> e.startsWith("second 1 ") || e.startsWith("second -1 "));
        });
        File second = new File(root, LocalProxyUtils.computeMD5("https://local/video/dev/s2.imisv"));
        // The second call's event carries s2's folder, named by the MD5 of its url, not the first
        // session's folder.
        assertTrue(emitted.toString(), emitted.contains("second 1 " + second.getPath()));
    }

    /**
     * Turns input into a React map: lists become empty arrays, Integers become ints and everything
     * else becomes text, so startTime is sent as "1700000000000".
     */
    private static ReadableMap script(String sessionId) {
        WritableMap params = Arguments.createMap();
        for (Map.Entry<String, Object> e : input(sessionId).entrySet()) {
            if (e.getValue() instanceof List) {
                params.putArray(e.getKey(), Arguments.createArray());
            } else if (e.getValue() instanceof Integer) {
                params.putInt(e.getKey(), (Integer) e.getValue());
            } else {
                params.putString(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return params;
    }
}
