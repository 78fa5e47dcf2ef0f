package com.veldevan.independent.ui.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test support: the program signed in with two devices of the account (a cloud camera "Door" and
 * a device of the maker's own platform "Lamp"), and the way from the home tab to a device's
 * settings page.
 */
public final class ToDevice {
    static final String DEVICES = "[{\"iotId\":\"iot-1\",\"productKey\":\"pk-1\",\"nickName\":\"Door\",\"productName\":\"Camera\","
            + "\"status\":1,\"owned\":1,\"isAli\":true},"
            + "{\"iotId\":\"iot-2\",\"productKey\":\"veldevan.lamp\",\"nickName\":\"Lamp\",\"productName\":\"Lamp\",\"status\":1,\"owned\":1}]";

    private ToDevice() {
    }

    /** The texts that view shows, each followed by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The settings page of the device named nickName, as its device page opens it. */
    public static CommSettingActivity settings(String nickName) {
        ImiHomeMainActivity main = TheProgram.startSignedIn();
        TheProgram.answer("api/app_device/devices", DEVICES);
        AtomicReference<Object> list = new AtomicReference<>();
        IndependentHelper.getCommDeviceManager().queryDeviceList(new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> data) {
                list.set(data);
            }

            @Override
            public void onFailed(ILException e) {
                list.set(e);
            }
        });
        TheProgram.waitUntil(() -> list.get() != null);
        for (DeviceInfo device : (List<DeviceInfo>) list.get()) {
            if (nickName.equals(device.getNickName())) {
                main.startActivity(CommSettingActivity.createIntent(main, device));
                return TheProgram.open(main, CommSettingActivity.class);
            }
        }
        throw new AssertionError("no device " + nickName);
    }
}
