package com.veldevan.iotplan.telvelia.iot.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.melvenex.cameralib.CameraPluginPage;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.independent.ui.setting.ToDevice;
import com.veldevan.iot.manager.ILThingManager;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pushes: with a device's plugin page open, an event and a property change that the
 * cloud pushes for the device on its MQTT channel reach the page's script (the thing model's
 * event subscription and the channel's property messages, then the React event emitter); a
 * device's online pushes are taken in only while its properties have a listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePushTest {

    /** What native code emitted to the script under that event name, or null. */
    private static Object emitted(CatalystInstance script, String event) {
        return script.getJSCalls().stream().filter(c -> c.method.equals("emit") && event.equals(c.args[0]))
                .map(c -> c.args[1]).findFirst().orElse(null);
    }

    @Test
    public void channelPushesReachThePluginPage() {
        CameraPluginPage.serveBundle("pk-1");
        ImiHomeMainActivity main = TheProgram.startWithDevices(ToDevice.DEVICES);
        ReactNativePluginActivity page = TheProgram.openDevice(main, "Door", ReactNativePluginActivity.class);
        TheProgram.waitUntil("the Door plugin page's React instance to start", () -> page.getReactInstanceManager().getCurrentReactContext() != null);
        CatalystInstance script = page.getReactInstanceManager().getCurrentReactContext().getCatalystInstance();

        MobileChannel.getInstance().ayncSendPublishRequest("/app/down/thing/events",
                "{\"iotId\":\"iot-1\",\"identifier\":\"Alarm\"}", null);
        MobileChannel.getInstance().ayncSendPublishRequest("/app/down/thing/properties",
                "{\"iotId\":\"iot-1\",\"items\":{\"Power\":{\"value\":0}}}", null);
        TheProgram.waitUntil("the pushed property change to reach the page's script", () -> emitted(script, "onPropertiesChange") != null);

        assertTrue(String.valueOf(emitted(script, "deviceEventChangeListener")).contains("Alarm"));
        assertEquals("0", ((ReadableMap) emitted(script, "onPropertiesChange")).getString("Power"));

        // a device's online pushes are taken in while its properties have a listener, and no
        // longer once the last one is removed
        PropertiesChannelManager properties = ILThingManager.getInstance().getPropertiesChannelManager("iot-9");
        PropertiesChannelManager.IPropertiesMsgListener listener = (key, value) -> { };
        List<PropertyChangeEvent> online = new CopyOnWriteArrayList<>();
        DeviceInfoChangeManager.getInstance("iot-9").addPropertyChangeListener(online::add);
        String status = "{\"iotId\":\"iot-9\",\"status\":{\"value\":1,\"time\":%d}}";
        properties.registerListener(listener);
        MobileChannel.getInstance().ayncSendPublishRequest("/app/down/thing/status", String.format(status, System.currentTimeMillis()), null);
        TheProgram.idle();
        assertEquals(1, online.size());
        properties.unRegisterListener(listener);
        MobileChannel.getInstance().ayncSendPublishRequest("/app/down/thing/status", String.format(status, System.currentTimeMillis()), null);
        TheProgram.idle();
        assertEquals(1, online.size());
    }
}
