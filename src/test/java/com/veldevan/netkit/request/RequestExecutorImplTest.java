/*
 * Uploads a three-byte file with PUT to an absolute address on a MockWebServer and checks which
 * callbacks receive the server's body text. The SDK is given BaseApp and the net kit before
 * ILHomeSDK.init, then the kit's upload sends the file under the TEXT_MEDIA field, and the test
 * waits until two callbacks have reported.
 */
package com.veldevan.netkit.request;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILHomeSDK;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.TheProgram;
import com.veldevan.net.model.HttpParams;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** A file put to an upload address through the net kit, as the settings' log upload does. */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorImplTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void uploadAnsweredWithOkHandsOnTheBodyText() throws Exception {
        // Queued before start, so the first request gets this answer.
        server.enqueue(new MockResponse().setBody("stored"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        ILHomeSDK.getInstance().add(new BaseApp(app)).add(ILNetKit.getDefault());
        ILHomeSDK.init(app, new ILInitConfig().netConfig(new ILNetConfig().baseUrl(server.url("/").toString())));
        File log = new File(app.getCacheDir(), "log.txt");
        Files.write(log.toPath(), new byte[]{1, 2, 3});
        HttpParams params = new HttpParams();
        params.put("TEXT_MEDIA", new HttpParams.FileWrapper<>(log, log.getName(), MediaType.parse("text"), null));
        // Thread-safe list because the callbacks may add from a thread other than the one that
        // waits.
        List<String> got = new CopyOnWriteArrayList<>();
        // The api url is a full url on the server rather than a path under the base url, as an
        // upload address would be.
        ILNetKit.getDefault().upload(new ILNetItem.Builder().apiUrl(server.url("/upload/1").toString())
                .method(ILHTTPMethod.PUT).httpParams(params).create(), new ILRequestCallback() {
            @Override
            public void onResponse(String data) {
                got.add(data);
            }

            @Override
            public void onSuccess(String data) {
                got.add(data);
            }

            @Override
            public void onFailed(ILException e) {
                got.add("failed " + e);
            }
        });
        // Waits for two entries: the assertion expects both onResponse and onSuccess to receive
        // "stored", in that order, and no onFailed.
        TheProgram.waitUntil("the upload's answer", () -> got.size() == 2);
        assertEquals(List.of("stored", "stored"), got);
    }
}
