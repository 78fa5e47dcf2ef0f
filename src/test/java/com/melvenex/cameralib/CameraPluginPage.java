/*
 * Test helpers with static methods only. serveBundle makes the test server answer the plugin
 * version query and serve a zipped bundle. open serves that bundle and taps the camera on the home
 * tab. goTo waits for the opened page's React context and calls a native module method as the
 * plugin script would, so it needs the page that open returns.
 */
package com.melvenex.cameralib;

import com.facebook.react.bridge.CatalystInstance;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.rn.core.localkit.module.ILGotoPageModule;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Test support: a camera's page is its device plugin (ReactNativePluginActivity). The maker's API
 * serves the plugin's bundle; the plugin's script opens the native camera pages through the
 * IMIGotoPageModule, as a test does here.
 */
public final class CameraPluginPage {

    /** The account's camera as the maker's API lists it. */
    public static final String CAMERA = "[{\"iotId\":\"cam-1\",\"productKey\":\"a1TestCamera\",\"nickName\":\"Door camera\","
            + "\"productName\":\"Camera\",\"categoryKey\":\"camera\",\"status\":1,\"owned\":1,\"isAli\":true,\"useRn\":true}]";

    /**
     * Private, because the class only holds static helpers.
     */
    private CameraPluginPage() {
    }

    /** Taps the camera on the home tab: its plugin page opens with the served bundle. */
    public static ReactNativePluginActivity open(ImiHomeMainActivity main) {
        // Served before the tap, so the answers are ready when the page asks; the model matches
        // the productKey in CAMERA.
        serveBundle("a1TestCamera");
        return TheProgram.openDevice(main, "Door camera", ReactNativePluginActivity.class);
    }

    /** The maker's API answers the plugin version query with a bundle for the model. */
    public static void serveBundle(String model) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The zip holds the bundle at Android/index.android.bundle, the same layout the
            // archiver round trip checks.
            zip.putNextEntry(new ZipEntry("Android/index.android.bundle"));
            zip.write("AppRegistry.registerComponent('imihome_rn', () => Camera);".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            // The zip is written to an in-memory stream, and any IOException is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        // rnUrl points at the test server's own address, so the download answered below comes from
        // the same server.
        TheProgram.answer("api/app/rn/v2/queryVersionInfo", TheProgram.ok("{\"tag\":\"" + model
                + "\",\"rnCode\":1,\"rnUrl\":\"" + TheProgram.cloud().url("/plugins/camera.zip") + "\"}"));
        TheProgram.answer("/plugins/camera.zip", new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));
    }

    /** The plugin's script calls IMIGotoPageModule.method(args) once its page runs. */
    public static void goTo(ReactNativePluginActivity page, String method, Object... args) {
        // The React context is created after the page opens, so the helper polls for it.
        TheProgram.waitUntil("the plugin page's React context", () -> page.getReactInstanceManager() != null
                && page.getReactInstanceManager().getCurrentReactContext() != null);
        CatalystInstance instance = page.getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        // Calls the module by its registered name, as the script's bridge call would.
        instance.invokeNativeMethod(ILGotoPageModule.MODULE_NAME, method, args);
        // Lets any pages this call starts run before the caller checks them.
        TheProgram.idle();
    }
}
