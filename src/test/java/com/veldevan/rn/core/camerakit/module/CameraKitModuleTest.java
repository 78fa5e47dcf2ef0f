package com.veldevan.rn.core.camerakit.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cloud video as the camera keeps it: an AES-encrypted archive of mp4 pieces named by their
 * time. vodFile2Mp4 decrypts it, unpacks it and joins the pieces in time order into one file in
 * the app's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraKitModuleTest {
    private static final String KEY = "0123456789abcdef";

    private static byte[] encryptedArchive() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("rec_200.mp4"));
            zip.write("second".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("rec_100.mp4"));
            zip.write("first-".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(KEY.getBytes()));
        return cipher.doFinal(zipBytes.toByteArray());
    }

    private static Object[] vodFile2Mp4(CameraKitModule module, String path, String out) throws Exception {
        Object[] settled = new Object[2];
        module.vodFile2Mp4(path, out, KEY, new PromiseImpl(a -> {
            settled[0] = "resolve";
            settled[1] = a[0];
        }, a -> {
            settled[0] = "reject";
            settled[1] = a[0];
        }));
        return settled;
    }

    @Test
    public void encryptedPiecesBecomeOneVideoInTimeOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraKitModule module = new CameraKitModule(new ReactApplicationContext(app));
        File source = new File(app.getCacheDir(), "event_1.vod");
        Files.write(source.toPath(), encryptedArchive());

        Object[] result = vodFile2Mp4(module, source.getAbsolutePath(), "/videos/event_1.mp4");

        assertEquals("resolve", result[0]);
        File out = new File(app.getFilesDir(), "videos/event_1.mp4");
        assertEquals(out.getAbsolutePath(), result[1]);
        assertEquals("first-second", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertFalse(source.exists());
    }

    @Test
    public void outputOutsideTheSandboxIsRefusedAndTheSourceKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraKitModule module = new CameraKitModule(new ReactApplicationContext(app));
        File source = new File(app.getCacheDir(), "event_2.vod");
        Files.write(source.toPath(), encryptedArchive());

        Object[] result = vodFile2Mp4(module, source.getAbsolutePath(), "/../../escape.mp4");

        assertEquals("reject", result[0]);
        assertEquals(-100, ((ReadableMap) result[1]).getMap("userInfo").getInt("code"));
        assertTrue(source.exists());
    }
}
