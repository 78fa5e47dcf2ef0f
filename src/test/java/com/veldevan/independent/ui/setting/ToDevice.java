/*
 * Gives the setting, share and PIN tests their shared helpers: a JSON device list for the
 * signed-in account, a recursive reader of the texts in a view tree, and a driver from the home
 * tab to a device's native settings page. settings starts the program with DEVICES and finds the
 * home item by its shown name. It clicks the item and waits on the main thread for the plugin
 * page's start intent, then checks it. Last, it asks the router for the settings page of the
 * DeviceInfo with the same nickName.
 */
package com.veldevan.independent.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import java.util.concurrent.locks.LockSupport;


/**
 * Test support: the program signed in with two devices of the account (a cloud camera "Door" and
 * a device of the maker's own platform "Lamp"), and the way from the home tab to a device's
 * settings page.
 */
public final class ToDevice {
    /**
     * Both devices have status 1 and owned 1. Only the first carries isAli, and the two
     * productKeys differ in form. Later tests check device cloud requests against the iotIds iot-1
     * and iot-2.
     */
    public static final String DEVICES = "[{\"iotId\":\"iot-1\",\"productKey\":\"pk-1\",\"nickName\":\"Door\",\"productName\":\"Camera\","
            + "\"status\":1,\"owned\":1,\"isAli\":true},"
            + "{\"iotId\":\"iot-2\",\"productKey\":\"veldevan.lamp\",\"nickName\":\"Lamp\",\"productName\":\"Lamp\",\"status\":1,\"owned\":1}]";

    /**
     * Static helpers only, so no instances are made.
     */
    private ToDevice() {
    }

    /** The texts that view shows, each followed by "|". */
    public static String texts(View view) {
        // A TextView ends the recursion: its text plus the separator, without looking further.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // Children are walked depth-first in child order, so the texts come out in tree order. A
        // plain View that is neither type gives an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * The settings page of the device named nickName: the home tab's item starts the device's
     * plugin page; the plugin's goto-page module (IMIGotoPageModule.starNativeCommSettingPage)
     * asks the program's router for the native settings page. (The plugin page itself, a React
     * Native host, is not set up here: its bundle does not run under the test.)
     */
    public static CommSettingActivity settings(String nickName) {
        // Every call starts the program again, with DEVICES as the account's devices.
        ImiHomeMainActivity main = TheProgram.startWithDevices(DEVICES);
        for (View item : TheProgram.deviceItems(main)) {
            TextView name = item.findViewById(com.veldevan.imihomemodule.R.id.item_device_name);
            if (nickName.contentEquals(name.getText())) {
                // Drains every intent main has started so far, so the next started activity read
                // below can only come from this item's click.
                while (shadowOf(main).getNextStartedActivity() != null) {
                    // earlier starts are passed over
                }
                item.findViewById(com.veldevan.imihomemodule.R.id.enter_device_home_root).performClick();
                // the plugin starts the page once the device cloud's answer (from its worker
                // thread) is handled on the main thread; garbage collections meanwhile lose nothing
                Thread collector = new Thread(() -> {
                    // The loop ends only on interrupt. parkNanos(2_000_000) spaces the collections
                    // about 2 ms apart while the main thread waits.
                    while (!Thread.currentThread().isInterrupted()) {
                        System.gc();
                        LockSupport.parkNanos(2_000_000);
                    }
                });
                collector.start();
                try {
                    TheProgram.waitUntil("the " + nickName + " item's plugin page to start", () -> shadowOf(main).peekNextStartedActivity() != null);
                } finally {
                    // The finally interrupts the collector even when waitUntil throws, so no
                    // collecting thread outlives a failed wait.
                    collector.interrupt();
                }
                // Takes the intent the peek saw. Its component must be the React Native plugin
                // host, and anything else fails the test.
                Intent plugin = shadowOf(main).getNextStartedActivity();
                if (!ReactNativePluginActivity.class.getName().equals(plugin.getComponent().getClassName())) {
                    throw new AssertionError("the device's item opened " + plugin);
                }
                // The router needs the device id, which the item does not show, so the device is
                // looked up again by nickName in the manager's list.
                for (DeviceInfo device : IndependentHelper.getCommDeviceManager().getDevList()) {
                    if (nickName.equals(device.getNickName())) {
                        // Calls the router the way the plugin's goto-page module would, from main
                        // and with a null last argument; open then takes the started settings
                        // page.
                        ILRnKit.getRnModuleRouter().starNativeCommSettingPage(main, device.getDeviceId(), null);
                        return TheProgram.open(main, CommSettingActivity.class);
                    }
                }
            }
        }
        // Reached when no item's name matches, and also when a matching item's device is missing
        // from the manager's list.
        throw new AssertionError("the home tab lists no device " + nickName);
    }
}
