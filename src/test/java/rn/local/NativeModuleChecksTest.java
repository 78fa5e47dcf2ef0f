/*
 * Checks, through the running React bridge, that native modules refuse bad arguments with the
 * expected code or message. setUp builds a React instance from a throwaway bundle file with the
 * local and IoT packages. Every test then goes through rejection, which calls a module method by
 * name with a promise appended and waits until that promise settles. Each assertion reads either
 * the top-level "code" of the rejection map or the "message" inside its "userInfo" map, depending
 * on what that refusal is checked by.
 */
package rn.local;

import static org.junit.Assert.assertEquals;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.veldevan.imihome.TheProgram;
import com.veldevan.rn.core.localkit.module.ILAudioUtilsModule;
import com.veldevan.rn.core.iotkit.module.ILIotRequestModule;
import com.veldevan.rn.core.localkit.module.ILStorageModule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import rn.iot.IotReactPackage;

/**
 * The argument checks that native modules make before any work: each refusal carries its own code
 * and message to the script.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeModuleChecksTest {

    /**
     * A fresh folder for each test, removed afterwards; it holds the bundle file and the audio
     * paths of the encoding test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The bridge of the React instance built in setUp; rejection sends every call through it.
     */
    private CatalystInstance instance;

    @Before
    public void setUp() throws Exception {
        // Only the file's presence matters to setJSBundleFile in these tests; its text is not a
        // script and is never run by them.
        File bundle = tmp.newFile("index.android.bundle");
        Files.write(bundle.toPath(), "bundle".getBytes());
        // The local and IoT packages are both added so that every module the tests call by name is
        // registered.
        ReactInstanceManager manager = ReactInstanceManager.builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .setJSBundleFile(bundle.getAbsolutePath())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .addPackage(new LocalReactPackage())
                .addPackage(new IotReactPackage())
                .build();
        // getCurrentReactContext is read straight after this call, so setUp depends on the context
        // already existing when it returns; if it does not, the next line throws
        // NullPointerException.
        manager.createReactContextInBackground();
        instance = manager.getCurrentReactContext().getCatalystInstance();
    }

    /**
     * Calls module.method with args plus a promise as the last argument and returns the
     * rejection's map. A resolution stores the string "resolved", which the final cast turns into
     * a ClassCastException, so a method that succeeds fails the test instead of passing. Example:
     * rejection(name, "save", "", "v", "file") invokes save with {"", "v", "file", promise}.
     */
    private ReadableMap rejection(String module, String method, Object... args) {
        AtomicReference<Object> settled = new AtomicReference<>();
        // One extra slot at the end holds the promise, after the copied script arguments.
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        // Reject stores its first argument, the map that carries "code" and "userInfo". Either
        // callback makes settled non-null, which ends the wait below.
        all[args.length] = new PromiseImpl(a -> settled.set("resolved"), a -> settled.set(a[0]));
        instance.invokeNativeMethod(module, method, all);
        // Blocks until the promise settles; the text names the awaited call for waitUntil.
        TheProgram.waitUntil("the answer of " + module + "." + method + " to the script", () -> settled.get() != null);
        return (ReadableMap) settled.get();
    }

    @Test
    public void storageNeedsKeyAndFilename() {
        // An empty key is refused like a missing one: the message names {key} even though the
        // value is "" rather than null.
        ReadableMap noKey = rejection(ILStorageModule.MODULE_NAME, "save", "", "v", "file");
        assertEquals("can not be null -> {key}", noKey.getMap("userInfo").getString("message"));
        // Here the key is valid and the filename null, so the refusal names {filename} instead;
        // the varargs receive two elements, "k" and null.
        ReadableMap noFile = rejection(ILStorageModule.MODULE_NAME, "getValue", "k", null);
        assertEquals("can not be null -> {filename}", noFile.getMap("userInfo").getString("message"));
    }

    @Test
    public void iotRequestNeedsPathAndParams() {
        // A map with only the parameter entry and no path must be refused with code "-1"; codes
        // are compared as strings.
        WritableMap noPath = Arguments.createMap();
        noPath.putString(ILIotRequestModule.IOT_REQUEST_ParamMap, "{}");
        assertEquals("-1", rejection(ILIotRequestModule.MODULE_NAME, "sendIotServerRequest", noPath).getString("code"));
        // The reverse case, a path but no parameter entry, must get its own code "-2".
        WritableMap noParams = Arguments.createMap();
        noParams.putString(ILIotRequestModule.IOT_REQUEST_Path, "/thing/properties/get");
        assertEquals("-2", rejection(ILIotRequestModule.MODULE_NAME, "sendIotServerRequest", noParams).getString("code"));
    }

    @Test
    public void pcmToOpusRefusesAFileItCannotEncode() throws Exception {
        // Neither the input PCM file nor the voice folder of the output is created, so the encoder
        // has nothing to read.
        File out = new File(tmp.getRoot(), "voice/none.opus");
        ReadableMap missing = rejection(ILAudioUtilsModule.MODULE_NAME, "handPcm2Opus",
                new File(tmp.getRoot(), "none.pcm").getAbsolutePath(), out.getAbsolutePath(), false);
        // This refusal is checked through the message in userInfo, not through a code.
        assertEquals("encoderFile fail", missing.getMap("userInfo").getString("message"));
    }
}
