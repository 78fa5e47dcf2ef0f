/*
 * Follows a device from the home tab to its React Native plugin page, then drives the page's
 * native modules as the plugin's script would. Canned answers for the version query, the bundle
 * zip and user info are registered before the program starts. Opening the Plug device downloads
 * the zip, and the test checks the bundle file the instance loaded and the runApplication call.
 * After that, call invokes module methods through the CatalystInstance with a PromiseImpl appended
 * as the last argument, checking each kit in turn. The final step makes a module throw, which
 * closes the page, so it has to come last.
 */
package com.veldevan.rn.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.rn.runtime.RnRuntimeManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.rn.core.camerakit.module.CameraKitModule;
import com.veldevan.rn.core.uikit.image.ILImageManager;
import com.veldevan.rn.core.updatekit.utils.RNUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * From the program's start: a (non-camera) device on the home tab is tapped, its plugin
 * bundle is looked up on the maker's cloud, downloaded, unpacked and checked by RNUpdate,
 * ReactNativePluginActivity runs it, and the native modules answer calls as the plugin's script
 * makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginPageTest {

    /**
     * The bundle's whole script; registering imihome_rn is what runApplication is later asked to
     * start.
     */
    private static final String SCRIPT = "AppRegistry.registerComponent('imihome_rn', () => Page);";
    /**
     * Product key of the test device, sent in the version query and echoed back as the tag.
     */
    private static final String MODEL = "imi.plug.p1";
    /**
     * Sixteen bytes, used by encrypt as both AES key and IV, and handed to the modules that
     * decrypt.
     */
    private static final String KEY = "0123456789abcdef";

    /** Two mp4 pieces named by their time, zipped in the wrong order and encrypted. */
    private static byte[] encryptedArchive() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            // rec_200 is written before rec_100, so joining in zip order would give
            // "secondfirst-", while time order gives "first-second".
            zip.putNextEntry(new ZipEntry("rec_200.mp4"));
            zip.write("second".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("rec_100.mp4"));
            zip.write("first-".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return encrypt(zipBytes.toByteArray());
    }

    /** A 1 x 1 PNG. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static byte[] encrypt(byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key bytes double as the IV, so the single KEY string is all that decrypting needs.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(KEY.getBytes()));
        return cipher.doFinal(plain);
    }

    /**
     * A zip with the script under Android/index.android.bundle, the entry whose contents the
     * page's loaded bundle file must equal.
     */
    static byte[] bundleZip(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Android/index.android.bundle"));
            zip.write(script.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * React Native methods take a promise as their last argument; this appends one that records
     * resolve or reject with its first value, then waits until it settles.
     */
    private static Object[] call(CatalystInstance instance, String module, String method, Object... args)
            throws InterruptedException {
        AtomicReference<Object[]> settled = new AtomicReference<>();
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = new PromiseImpl(a -> settled.set(new Object[]{"resolve", a[0]}),
                a -> settled.set(new Object[]{"reject", a[0]}));
        instance.invokeNativeMethod(module, method, all);
        TheProgram.waitUntil("the answer of " + module + "." + method + " to the script", () -> settled.get() != null);
        return settled.get();
    }

    @Test
    public void tappedDeviceDownloadsItsBundleAndModulesAnswer() throws Exception {
        // The version answer points rnUrl at the test cloud's zip path, so the download gets the
        // canned bundle below.
        TheProgram.answer("api/app/rn/v2/queryVersionInfo", "{\"tag\":\"" + MODEL + "\",\"rnCode\":3,\"rnUrl\":\""
                + TheProgram.cloud().url("/plugins/p1.zip") + "\"}");
        TheProgram.answer("/plugins/p1.zip", new MockResponse().setBody(new Buffer().write(bundleZip(SCRIPT))));
        TheProgram.answer("api/app/user/info", "{\"nickName\":\"tester\"}");
        // The home tab lists one online device, owned by the user, with the test model.
        ImiHomeMainActivity main = TheProgram.startWithDevices("[{\"iotId\":\"iot-7\",\"productKey\":\"" + MODEL
                + "\",\"nickName\":\"Plug\",\"status\":1,\"owned\":1}]");

        ReactNativePluginActivity activity = TheProgram.openDevice(main, "Plug", ReactNativePluginActivity.class);
        // The React instance starts only after the bundle is fetched and unpacked; both the
        // manager and its current context must exist before the instance is used.
        TheProgram.waitUntil("the Plug plugin page's React instance to start", () -> activity.getReactInstanceManager() != null
                && activity.getReactInstanceManager().getCurrentReactContext() != null);
        CatalystInstance instance = activity.getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        // The source URL is a local file path, the unpacked bundle.
        File bundleFile = new File(instance.getSourceURL());
        assertEquals(SCRIPT, new String(Files.readAllBytes(bundleFile.toPath()), StandardCharsets.UTF_8));
        assertEquals(bundleFile.getAbsolutePath(), RNUpdate.getJSBundleFile(activity.getRNBundle()));
        RecordedRequest query = TheProgram.request("api/app/rn/v2/queryVersionInfo");
        String asked = query.getBody().readUtf8();
        // The version query named both the device's model and its iotId.
        assertTrue(asked.contains("\"tag\":\"" + MODEL + "\"") && asked.contains("\"iotId\":\"iot-7\""));
        // Among the recorded JS calls, runApplication carries the registered name and initial
        // props whose start-page tag is launcher.
        CatalystInstance.JSCall run = instance.getJSCalls().stream()
                .filter(c -> c.method.equals("runApplication")).findFirst().get();
        assertEquals("imihome_rn", run.args[0]);
        ReadableMap props = ((ReadableMap) run.args[1]).getMap("initialProps");
        assertEquals("launcher", props.getString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG));

        // iot kit: the signed-in account asks the user cloud with its token; the result part comes back
        assertEquals(true, call(instance, "IMIUserManger", "isLogin")[1]);
        WritableMap request = Arguments.createMap();
        request.putString("Path", "api/app/user/info");
        request.putString("Method", "GET");
        Object[] answer = call(instance, "IMIIotRequest", "sendUserServerRequest", request);
        assertEquals("resolve", answer[0]);
        assertEquals("{\"nickName\":\"tester\"}", answer[1]);
        // The user-cloud request carried the signed-in account's token t-1.
        assertEquals("t-1", TheProgram.request("api/app/user/info").getHeader("X-TELVELIA-TOKEN"));
        // a change that the user cloud takes with no result part is a success, with nothing to hand on
        TheProgram.answer("api/app/user/nickname/update", "null");
        WritableMap change = Arguments.createMap();
        change.putString("Path", "api/app/user/nickname/update");
        change.putString("Method", "POST");
        change.putString("ParamMap", "{\"nickName\":\"tester2\"}");
        assertEquals("resolve", call(instance, "IMIIotRequest", "sendUserServerRequest", change)[0]);

        // local kit: a value saved by the script is read back
        assertEquals("success", call(instance, "IMIStorage", "save", "k", "v1", "plugin_store")[1]);
        assertEquals("v1", call(instance, "IMIStorage", "getValue", "k", "plugin_store")[1]);

        // ble kit: the adapter state as 1 or 0
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // An enabled adapter reads as 1.
        assertEquals(1, call(instance, "RTCIMIBle", "checkBluetoothIsEnabled")[1]);

        // camera kit: a cloud video as the camera keeps it (an AES-encrypted archive of pieces) is
        // decrypted, unpacked and joined in time order into the page's sandbox
        File vod = new File(RuntimeEnvironment.getApplication().getCacheDir(), "event_1.vod");
        Files.write(vod.toPath(), encryptedArchive());
        // The output path is relative to the sandbox: /videos/e1.mp4 lands at
        // filesDir/videos/e1.mp4, and the promise resolves with that absolute path.
        Object[] video = call(instance, CameraKitModule.MODULE_NAME, "vodFile2Mp4", vod.getAbsolutePath(), "/videos/e1.mp4", KEY);
        File mp4 = new File(RuntimeEnvironment.getApplication().getFilesDir(), "videos/e1.mp4");
        assertEquals(mp4.getAbsolutePath(), video[1]);
        // Joined in time order: rec_100's "first-" then rec_200's "second".
        assertEquals("first-second", new String(Files.readAllBytes(mp4.toPath()), StandardCharsets.UTF_8));

        // ui kit: the page's image view shows a cloud picture, fetched and decrypted with its key
        TheProgram.answer("api/app/imi_storage/download", "{\"downloadUrl\":\"" + TheProgram.cloud().url("/pictures/t1.jpg") + "\"}");
        TheProgram.answer("/pictures/t1.jpg", new MockResponse().setBody(new Buffer().write(encrypt(PICTURE))));
        @SuppressWarnings("unchecked")
        ViewManager<ImageView, ?> images = (ViewManager<ImageView, ?>) activity.getReactInstanceManager().getViewManagers()
                .stream().filter(m -> m.getName().equals("RTCIMIImageView")).findFirst().get();
        ImageView image = images.createView(new ThemedReactContext(
                (ReactApplicationContext) activity.getReactInstanceManager().getCurrentReactContext(), activity));
        image.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
        // The source names a product key, path, bucket and decrypt key; the path goes into the
        // download lookup's body.
        WritableMap source = Arguments.createMap();
        source.putString(ILImageManager.PRODUCT_KEY, "pk1");
        source.putString(ILImageManager.IMAGE_PATH_KEY, "alarm/t1.jpg");
        source.putString(ILImageManager.BUCKET_KEY, "b1");
        source.putString(ILImageManager.thumbKey_Key, KEY);
        WritableMap viewProps = Arguments.createMap();
        viewProps.putMap("src", source);
        images.updateProperties(image, viewProps);
        // A BitmapDrawable appears only once the picture has been fetched, decrypted and decoded.
        TheProgram.waitUntil("the image view to show the decrypted cloud picture", () -> image.getDrawable() instanceof BitmapDrawable);
        // The lookup body holds the path with its slash escaped as \/.
        assertTrue(TheProgram.request("api/app/imi_storage/download").getBody().readUtf8().contains("\"path\":\"alarm\\/t1.jpg\""));
        // the zenreren bridge is registered with the page's instance (its module has no methods)
        assertNotNull(instance.getNativeModule("IMIZenreRen"));

        // local kit: one second of a 440 Hz tone as the script records it: 16-bit mono PCM at 16 kHz
        File pcm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.pcm");
        // One second at 16 kHz is 16000 samples of 2 bytes each, 32000 bytes, stored
        // little-endian.
        ByteBuffer tone = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16000; i++) {
            // Amplitude 8000 stays well inside the 16-bit range of ±32767; sample i has phase
            // 2π·440·i/16000.
            tone.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
        }
        Files.write(pcm.toPath(), tone.array());
        File opus = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice/voice.opus");
        // With true as the last argument the PCM source is gone afterwards, as the assertion below
        // shows.
        Object[] encoded = call(instance, "IMIAudioUtilsModule", "handPcm2Opus", pcm.getAbsolutePath(), opus.getAbsolutePath(), true);
        assertEquals("resolve", encoded[0]);
        assertEquals(opus.getAbsolutePath(), encoded[1]);
        assertFalse(pcm.exists());

        // an Ogg Opus file: its head and tags, then one packet a 20 ms frame, each one mono frame
        // (TOC: stereo bit and frame-count code 0) with coded data, all far smaller than the PCM
        List<byte[]> packets = oggPackets(Files.readAllBytes(opus.toPath()));
        assertEquals("OpusHead", new String(packets.get(0), 0, 8, StandardCharsets.US_ASCII));
        assertEquals("OpusTags", new String(packets.get(1), 0, 8, StandardCharsets.US_ASCII));
        // Two header packets plus 1000 ms / 20 ms = 50 audio packets.
        assertEquals(2 + 50, packets.size());
        int bytes = 0;
        for (byte[] packet : packets.subList(2, packets.size())) {
            // The TOC byte's low three bits are the stereo bit (bit 2) and the frame-count code
            // (bits 0 and 1); 0 means one mono frame.
            assertEquals(0, packet[0] & 7);
            assertTrue(packet.length > 1);
            bytes += packet.length;
        }
        // All 50 packets together are under a quarter of the 32000 PCM bytes, that is fewer than
        // 8000 bytes.
        assertTrue(bytes < 32000 / 4);

        // a native module that throws closes the page and tears its React instance down
        instance.invokeNativeMethod("IMIFfmpegModule", "runCommand", null,
                new PromiseImpl(a -> fail("resolved"), a -> fail("rejected")));
        // Runs the main looper so the error handling can close the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The runtime manager no longer holds a React host for the page's bundle.
        assertNull(RnRuntimeManager.getInstance().getReactNativeHost(activity, activity.getRNBundle()));
        TheProgram.waitUntil("the closed page's React instance to be destroyed", instance::isDestroyed);
    }

    /** The packets of an Ogg file: each page's segments, joined until a segment shorter than 255. */
    private static List<byte[]> oggPackets(byte[] file) {
        List<byte[]> packets = new ArrayList<>();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        for (int page = 0; page < file.length; ) {
            // Every page starts with the OggS capture pattern.
            assertEquals("OggS", new String(file, page, 4, StandardCharsets.US_ASCII));
            // Byte 26 of the page header is the segment count; a lacing table of that many bytes
            // follows at 27, then the data.
            int segments = file[page + 26] & 0xff;
            int data = page + 27 + segments;
            for (int s = 0; s < segments; s++) {
                int lacing = file[page + 27 + s] & 0xff;
                packet.write(file, data, lacing);
                data += lacing;
                // A lacing value under 255 ends a packet, while 255 continues it in the next
                // segment, possibly on the next page, which is why packet is kept across pages.
                if (lacing < 255) {
                    packets.add(packet.toByteArray());
                    packet.reset();
                }
            }
            // The next page starts right after this page's data.
            page = data;
        }
        return packets;
    }
}
