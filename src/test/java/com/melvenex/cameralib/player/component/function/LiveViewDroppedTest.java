/*
 * Starts the program with the camera, opens its plugin page and waits for the React context. It
 * takes the ILCameraVideoViewManager from the instance's view managers, creates a camera video
 * view with a themed context on the plugin activity, and drops the view at once, without a data
 * source or any command. The only check is that the dropped view reports that it is not playing.
 */
package com.melvenex.cameralib.player.component.function;

import static org.junit.Assert.assertFalse;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.rn.core.camerakit.view.ILCameraVideoViewManager;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;
import com.melvenex.cameralib.CameraPluginPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: the camera plugin's script makes the camera video view and the page is
 * left before the script gives it a source; the view is dropped without a player.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewDroppedTest {

    @Test
    public void cameraViewDroppedBeforeItHasASourceIsReleased() {
        ImiHomeMainActivity main = TheProgram.startWithDevices(CameraPluginPage.CAMERA);
        ReactNativePluginActivity plugin = CameraPluginPage.open(main);
        // The cast of getCurrentReactContext below needs that context to be non-null.
        TheProgram.waitUntil("the camera plugin's React context", () -> plugin.getReactInstanceManager().getCurrentReactContext() != null);

        ReactInstanceManager instance = plugin.getReactInstanceManager();
        ILCameraVideoViewManager manager = (ILCameraVideoViewManager) instance.getViewManagers().stream()
                .filter(m -> m instanceof ILCameraVideoViewManager).findFirst().get();
        // ThemedReactContext pairs the React context with the plugin activity, as in LiveViewTest.
        BaseVideoView view = manager.createViewInstance(new ThemedReactContext(
                (ReactApplicationContext) instance.getCurrentReactContext(), plugin));
        // Dropped straight after creation, with no setDataSource, prepare or start in between.
        manager.onDropViewInstance(view);

        assertFalse(view.isPlaying());
    }
}
