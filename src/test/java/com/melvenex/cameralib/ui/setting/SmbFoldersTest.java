/*
 * Opens SmbDirListActivity for a test camera whose device cloud is answered by answer. It checks
 * the three outcomes of asking the camera for its SMB root folders: a list, an empty list and a
 * failed call. The smb_list_smb_root_dirs service returns the folder list as Base64 text of a JSON
 * object under "result". mShares and mOffline are set before the page opens and decide what the
 * page receives.
 */
package com.melvenex.cameralib.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.comm.BaseApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;

import com.veldevan.imihome.TheProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/**
 * SMB backup folders: the camera lists the shared folders it sees (asked through the device cloud
 * stand-in) and the page shows them to choose from.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbFoldersTest {

    /**
     * JSON array text placed into the answer as the "shares" field; a test sets "[]" for a camera
     * with no shared folders.
     */
    private String mShares = "[\"video\",\"backup\"]";
    /**
     * While true, every service invocation fails with code 9201 and a message, before the folder
     * service is even matched.
     */
    private boolean mOffline;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the application context and main handlers that the program's start sets up
        new BaseApp(app).onInit(app, null);
        BaseApplication.init(app);
        IoTAPIClientImpl.setRequestHandler(this::answer);
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
        CameraManagerSDK.destroy();
    }

    private IoTResponse answer(IoTRequest request) {
        if (mOffline && "/thing/service/invoke".equals(request.getPath())) {
            return IoTAPIClientImpl.response(9201, null, "device offline");
        }
        if ("/thing/service/invoke".equals(request.getPath())
                && "smb_list_smb_root_dirs".equals(request.getParams().get("identifier"))) {
            // For example {"status":0,"shares":["video","backup"]} with the default shares.
            String list = "{\"status\":0,\"shares\":" + mShares + "}";
            JSONObject data = new JSONObject();
            // NO_WRAP keeps the Base64 text on one line with no line breaks.
            data.put("result", Base64.encodeToString(list.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            return IoTAPIClientImpl.response(200, data, null);
        }
        // Every other request succeeds with an empty object.
        return IoTAPIClientImpl.response(200, new JSONObject(), null);
    }

    /** Opens the shared-folder page of the test camera. */
    private SmbDirListActivity openFoldersPage() {
        DeviceInfo camera = new DeviceInfo();
        camera.setDeviceId("smb-cam");
        camera.setModel("a1TestCamera");
        camera.setShare(false);
        ActivityController<SmbDirListActivity> controller = Robolectric.buildActivity(SmbDirListActivity.class);
        // attach before setup gives the page its camera while it is created and sends its first
        // request.
        controller.get().attach(camera);
        return controller.setup().get();
    }

    @Test
    public void sharedFoldersOfTheCameraAreListed() {
        SmbDirListActivity page = openFoldersPage();

        ListView list = page.findViewById(R.id.list);
        TheProgram.waitUntil("the camera's shared folders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // The folders keep the order the camera sent, so index 1 is the second share, "backup".
        assertEquals("backup", list.getAdapter().getItem(1));
    }

    @Test
    public void aCameraWithoutSharedFoldersSaysSo() {
        mShares = "[]";
        SmbDirListActivity page = openFoldersPage();

        View empty = page.findViewById(R.id.white_empty_view);
        TheProgram.waitUntil("the page to say the camera has no shared folders", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.smb_no_share_directory),
                ((TextView) page.findViewById(R.id.white_empty_text)).getText().toString());
        // By the time the empty message shows, the loading dialog has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOfflineCameraSaysItsFoldersCannotBeRead() {
        mOffline = true;
        SmbDirListActivity page = openFoldersPage();

        View empty = page.findViewById(R.id.white_empty_view);
        TheProgram.waitUntil("the page to say the folders cannot be read", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.smb_retrieve_share_directory_fail),
                ((TextView) page.findViewById(R.id.white_empty_text)).getText().toString());
        // A failed call shows the failure text rather than the no-folder text, and also closes the
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
