/*
 * Drives a CaptureActivity subclass under Robolectric with a shadow back camera and feeds preview
 * frames into the camera's preview callback. Only a frame carrying a QR code may reach the plugin
 * registered in the ScanManager singleton, and the page must finish afterwards. The plugin is
 * registered under "test" before the activity starts and removed in tearDown, because ScanManager
 * keeps it across tests.
 */
package zalritec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import zalritec.ZalriTecFrames;
import zalritec.camera.CameraManager;
import zalritec.core.IScanPlugin;
import zalritec.core.ScanManager;

/**
 * Scanning a QR code: a camera frame that shows one is read, and the text goes to the scan
 * plugins that the pages registered; the page then closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Only i() is overridden; everything else runs as in CaptureActivity.
     */
    public static class Page extends CaptureActivity {
        @Override
        protected int i() {
            return android.R.layout.simple_list_item_1;
        }
    }

    /** The camera preview surface somewhere under view. */
    public static SurfaceView findPreview(View view) {
        // Searches depth-first: a SurfaceView is returned itself, otherwise its children are
        // searched in order and the first hit wins. The result is null when the tree has none, and
        // the test would then fail with NullPointerException on getHolder.
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findPreview(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        // ScanManager is a process-wide singleton, so the plugin must be removed here or it would
        // still receive codes in later tests.
        ScanManager.getInstance().unRegisterPlugin("test");
    }

    @Test
    public void codeInTheCameraFrameReachesTheRegisteredPlugin() throws Exception {
        List<String> dealt = new ArrayList<>();
        // The plugin claims only codes starting with "imi:" and records each code handed to
        // dealCode, so dealt shows what was delivered.
        ScanManager.getInstance().registerPlugin("test", new IScanPlugin() {
            @Override
            public boolean executePlugin(Context context, String code) {
                return code.startsWith("imi:");
            }

            @Override
            public void dealCode(Context context, String code) {
                dealt.add(code);
            }
        });
        // A back-facing camera with id 0 is added to Robolectric's camera list before the activity
        // starts, so that opening a camera finds one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);

        // setup() takes the activity through create, start and resume.
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        SurfaceView preview = findPreview(page.findViewById(android.R.id.content));
        // The test calls surfaceCreated itself with the preview's holder; the isPreviewing
        // assertion that follows shows that this step opens the camera and starts the preview.
        page.surfaceCreated(preview.getHolder());

        // CameraManager keeps the opened camera in a private field named camera. Reading that
        // field by reflection gives the Camera that ShadowCamera can drive.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        assertTrue(shadowOf(camera).isPreviewing());
        // Frames are sized from the preview size, so each buffer is width*height*3/2 bytes, the
        // length the camera would deliver.
        Camera.Size size = CameraManager.get().getPreviewSize();

        // An all-zero frame holds no QR code, so nothing may reach the plugin.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertTrue(dealt.isEmpty());

        // The same callback now delivers a frame whose code starts with "imi:", so the plugin
        // accepts it.
        shadowOf(camera).invokePreviewCallback(ZalriTecFrames.frame("imi:pk=a1pk&mac=A1B2C3", size.width, size.height));
        // Exactly one delivery carrying the full text: the frame is decoded once and passed on
        // unchanged.
        assertEquals(List.of("imi:pk=a1pk&mac=A1B2C3"), dealt);
        // After a handled code, the page closes itself.
        assertTrue(page.isFinishing());
    }
}
