/*
 * Opens a LAN camera's plugin page against a LoopbackCamera and starts live view. It then calls
 * the page's properties module and the thing manager and checks the 288 commands the camera
 * records and the answers each caller gets. The camera keeps every command as JSON in commands,
 * and the checks filter that list by cmd and reqMode. All three steps share one camera, so the
 * later set checks also count the sets sent earlier.
 */
package com.veldevan.media.localcamera;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.PromiseImpl;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.TheProgram;
import com.veldevan.iot.ILIotKit;
import com.veldevan.localdevkit.LoopbackCamera;
import com.veldevan.localdevkit.jni.CMDs;
import com.veldevan.rn.core.iotkit.module.ILPropertiesModule;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A LAN camera's property: on a useLocalConnect camera's page the script's property query
 * goes over the camera's link (288, get) and answers with the camera's value; a set of two
 * properties sends each of them to the camera (288, set), also when the app sets them through
 * the thing manager, which answers once.
 */
@RunWith(RobolectricTestRunner.class)
public class LanPropertyTest {

    @Test
    public void propertyQueryIsAnsweredByTheCamera() {
        // This preset answer is for command 288; the query below should resolve to its SleepStatus
        // entry.
        LoopbackCamera camera = new LoopbackCamera().answer(288, "{\"SleepStatus\":{\"value\":\"1\"}}");
        ReactNativePluginActivity plugin = LoopbackCamera.openCameraPage();
        LoopbackCamera.playLive(plugin);
        // Property calls start only once the camera has received the live-view start command
        // exactly once.
        TheProgram.waitUntil("the live view's start command (265) at the camera", () -> camera.sent(CMDs.WIFI_DIRECT_CMD_VIDEO_START) == 1);
        AtomicReference<Object> answer = new AtomicReference<>();
        // invokeNativeMethod calls the module by name. PromiseImpl's resolve stores the value and
        // its reject stores text starting with "rejected", so either one ends the wait.
        plugin.getReactInstanceManager().getCurrentReactContext().getCatalystInstance().invokeNativeMethod(
                ILPropertiesModule.MODULE_NAME, "getAssignedPropertyCloud", "cam-1", "SleepStatus",
                new PromiseImpl(a -> answer.set(a[0]), a -> answer.set("rejected " + a[0])));
        TheProgram.waitUntil("the camera's answer to the property query", () -> answer.get() != null);

        // The answer is the SleepStatus object from the preset reply, as a JSON string, not the
        // whole reply.
        assertEquals("{\"value\":\"1\"}", answer.get());
        // The first 288 command the camera saw is the query, and it was sent with reqMode get.
        assertEquals("get", camera.commands.stream().filter(c -> c.getIntValue("cmd") == 288).findFirst().get()
                .getJSONObject("data").getString("reqMode"));

        AtomicReference<Object> set = new AtomicReference<>();
        plugin.getReactInstanceManager().getCurrentReactContext().getCatalystInstance().invokeNativeMethod(
                ILPropertiesModule.MODULE_NAME, "setPropertyCloud", "cam-1", "{\"SleepStatus\":1,\"MotionDetect\":0}",
                new PromiseImpl(a -> set.set(a[0]), a -> set.set("rejected " + a[0])));
        TheProgram.waitUntil("the camera's answer to the property set", () -> set.get() != null);
        // Identifiers are sorted before comparing, so the order the two set commands went out does
        // not matter; each property got a command of its own.
        assertEquals(java.util.Arrays.asList("MotionDetect", "SleepStatus"), camera.commands.stream()
                .filter(c -> c.getIntValue("cmd") == 288 && "set".equals(c.getJSONObject("data").getString("reqMode")))
                .map(c -> c.getJSONObject("data").getString("identifier")).sorted().collect(java.util.stream.Collectors.toList()));

        // Two further properties are set through the thing manager instead of the React module.
        Map<String, Object> properties = new HashMap<>();
        properties.put("Volume", 3);
        properties.put("NightVision", 0);
        java.util.List<Object> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
        ILIotKit.getThingManager().updateProperty("cam-1", properties, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onFailed(ILException e) {
                answers.add(e);
            }
        });
        TheProgram.waitUntil("the camera's answer to the thing manager's property set", () -> !answers.isEmpty());
        // The program is idled after the first answer so that any set command sent after it is
        // counted too.
        TheProgram.idle();
        // All four identifiers appear exactly once: the two from this call join the two from the
        // module's earlier set.
        assertEquals(java.util.Arrays.asList("MotionDetect", "NightVision", "SleepStatus", "Volume"), camera.commands.stream()
                .filter(c -> c.getIntValue("cmd") == 288 && "set".equals(c.getJSONObject("data").getString("reqMode")))
                .map(c -> c.getJSONObject("data").getString("identifier")).sorted().collect(java.util.stream.Collectors.toList()));
        // Two properties produce one answer, and it is a String success rather than an
        // ILException.
        assertEquals(1, answers.size());
        assertEquals(String.class, answers.get(0).getClass());
    }
}
