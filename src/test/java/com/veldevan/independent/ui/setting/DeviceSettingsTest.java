/*
 * Opens a device's settings page through ToDevice, renames the device through the rename dialog
 * and then deletes it through the confirm dialog. After each step it checks the request body the
 * cloud received and what the page, the device manager and the next started activity show.
 */
package com.veldevan.independent.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevan.imihome.TheProgram;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * On a device's settings page the device is renamed (the maker's API takes the new name,
 * the page and the device list show it as its nickname) and then deleted (the maker's API
 * unbinds it and the page goes back to the home page).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /**
     * Depth-first search for the first EditText in a view tree: it returns the view itself when it
     * is one, otherwise the first match among its children in order, or null when the tree has
     * none.
     */
    static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDeviceIsRenamedAndThenDeleted() throws Exception {
        CommSettingActivity settings = ToDevice.settings("Door");
        View name = settings.findViewById(R.id.comm_setting_device_name);
        assertTrue(ToDevice.texts(name).contains("Door|"));

        TheProgram.answer("api/app_device/nickname", "true");
        name.performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field has no id to look up, so it is found by searching the dialog
        // window's decor view.
        input(rename.getWindow().getDecorView()).setText("Front door");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work queued by the click, so the nickname request has been made before it
        // is read.
        TheProgram.idle();
        RecordedRequest renamed = TheProgram.request("api/app_device/nickname");
        TheProgram.waitUntil("the settings page to show the new name Front door", () -> ToDevice.texts(name).contains("Front door|"));

        assertTrue(renamed.getBody().readUtf8().contains("\"nickName\":\"Front door\""));
        assertTrue(ToDevice.texts(name).contains("Front door|"));
        // The device manager's entry for iot-1 must carry the new nickname, which is what the
        // device list shows.
        assertEquals("Front door", IndependentHelper.getCommDeviceManager().getDev("iot-1").getNickName());
        // the new name is the device's nickname: its product's name stays
        assertEquals("Camera", IndependentHelper.getCommDeviceManager().getDev("iot-1").getName());

        TheProgram.answer("api/app_device/unbind", "true");
        settings.findViewById(R.id.comm_setting_del).performClick();
        // alarm_dialog_open is the confirm button in the delete dialog that the delete button
        // opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.alarm_dialog_open).performClick();
        // The unbind request is read before the wait, so it must already have been sent when the
        // confirm click returns.
        RecordedRequest unbind = TheProgram.request("api/app_device/unbind");
        TheProgram.waitUntil("the settings page to close once the device is deleted", settings::isFinishing);

        assertTrue(unbind.getBody().readUtf8().contains("\"iotId\":\"iot-1\""));
        assertTrue(settings.isFinishing());
        // After the delete, the page's next started activity must be the home page, named by its
        // class.
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.veldevan.imihome.activity.ImiHomeMainActivity", home.getComponent().getClassName());
    }
}
