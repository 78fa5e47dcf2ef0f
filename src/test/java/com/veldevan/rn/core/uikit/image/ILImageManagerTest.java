package com.veldevan.rn.core.uikit.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import app.rn.image.RnImagePackage;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ILImageManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @SuppressWarnings("unchecked")
    @Test
    public void taggedImageReportsOnLoadAndUntaggedStaysQuiet() throws Exception {
        File bundle = tmp.newFile("index.android.bundle");
        Files.write(bundle.toPath(), "bundle".getBytes());
        Application app = RuntimeEnvironment.getApplication();
        ReactInstanceManager manager = ReactInstanceManager.builder()
                .setApplication(app)
                .setJSBundleFile(bundle.getAbsolutePath())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .addPackage(new RnImagePackage())
                .build();
        manager.createReactContextInBackground();
        ReactApplicationContext context = (ReactApplicationContext) manager.getCurrentReactContext();
        ViewManager<ImageView, ?> imageManager = manager.getViewManagers().get(0);
        assertEquals("RTCIMIImageView", imageManager.getName());
        ImageView image = imageManager.createView(new ThemedReactContext(context, app));
        image.setId(42);
        WritableMap source = Arguments.createMap();
        source.putString(ILImageManager.PRODUCT_KEY, "pk1");
        source.putString(ILImageManager.IMAGE_PATH_KEY, "a/b.jpg");
        source.putString(ILImageManager.BUCKET_KEY, "bk");
        source.putString(ILImageManager.thumbKey_Key, "k");
        WritableMap props = Arguments.createMap();
        props.putMap("src", source);

        imageManager.updateProperties(image, props);
        assertTrue(context.getCatalystInstance().getJSCalls().isEmpty());

        image.setTag("loaded");
        imageManager.updateProperties(image, props);
        List<CatalystInstance.JSCall> calls = context.getCatalystInstance().getJSCalls();
        assertEquals(1, calls.size());
        assertEquals("RCTEventEmitter", calls.get(0).module);
        assertEquals(42, calls.get(0).args[0]);
        assertEquals("onLoad", calls.get(0).args[1]);
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
    }
}
