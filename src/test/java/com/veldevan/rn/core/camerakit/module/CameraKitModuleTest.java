/*
 * Checks the refusal paths of CameraKitModule.vodFile2Mp4 using a small dummy source in the cache
 * directory. The helper hands the module a promise whose resolve and reject callbacks record which
 * one fired and with what. It reads that record straight after the call, so it relies on the
 * module settling the promise before returning in these failure cases.
 */
package com.veldevan.rn.core.camerakit.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * vodFile2Mp4 writes only inside the app's sandbox (its decrypt, unpack and join path runs in
 * DevicePluginPageTest, from the program's start).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraKitModuleTest {
    /**
     * Sixteen ASCII bytes, an AES-128 key length; the decrypt test swaps in a ten-byte key
     * instead.
     */
    private static final String KEY = "0123456789abcdef";

    private static Object[] vodFile2Mp4(CameraKitModule module, String path, String out, String key) throws Exception {
        Object[] settled = new Object[2];
        // Slot 0 gets resolve or reject and slot 1 the first argument; both stay null if neither
        // callback ran.
        module.vodFile2Mp4(path, out, key, new PromiseImpl(a -> {
            settled[0] = "resolve";
            settled[1] = a[0];
        }, a -> {
            settled[0] = "reject";
            settled[1] = a[0];
        }));
        return settled;
    }

    @Test
    public void outputOutsideTheSandboxIsRefusedAndTheSourceKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraKitModule module = new CameraKitModule(new ReactApplicationContext(app));
        File source = new File(app.getCacheDir(), "event_2.vod");
        Files.write(source.toPath(), new byte[]{1, 2, 3});

        // Output paths are taken inside the app's files directory, and the two parent steps would
        // leave it, so the call is refused with code -100.
        Object[] result = vodFile2Mp4(module, source.getAbsolutePath(), "/../../escape.mp4", KEY);

        assertEquals("reject", result[0]);
        // The reject's error map carries the module's code under userInfo.
        assertEquals(-100, ((ReadableMap) result[1]).getMap("userInfo").getInt("code"));
        // A refused call leaves the source file in place.
        assertTrue(source.exists());
    }

    @Test
    public void aFailedDecryptIsRefusedAndTheSourceKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraKitModule module = new CameraKitModule(new ReactApplicationContext(app));
        File source = new File(app.getCacheDir(), "event_3.vod");
        Files.write(source.toPath(), new byte[]{1, 2, 3});

        // a key that AES does not take: the decrypt fails
        Object[] result = vodFile2Mp4(module, source.getAbsolutePath(), "/event_3.mp4", "0123456789");

        assertEquals("reject", result[0]);
        // -101 marks a failed decrypt, distinct from the -100 for an output outside the sandbox.
        assertEquals(-101, ((ReadableMap) result[1]).getMap("userInfo").getInt("code"));
        assertTrue(source.exists());
    }
}
