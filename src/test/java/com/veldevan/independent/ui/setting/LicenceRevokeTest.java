/*
 * Revokes privacy consent from a device's legal page and checks what follows. The unbind request
 * names iot-2 and the page finishes. The privacy key is gone from iot-2's preferences file but
 * still present in iot-1's. The iot-1 record is written through the host API's device store before
 * the revoke, so the test can show that only the revoked device's record is cleared.
 */
package com.veldevan.independent.ui.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.veldevan.imihome.TheProgram;
import com.veldevan.independent.R;
import com.veldevan.sdk.ImiSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Licence: on the device's legal page (the settings page's legal item, which the page
 * keeps hidden) revoking the privacy consent removes the device on the maker's server and then
 * clears the device's stored privacy record, and no other device's.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceRevokeTest {

    @Test
    public void revokingRemovesTheDeviceAndThenItsPrivacyRecord() {
        CommSettingActivity settings = ToDevice.settings("Lamp");
        SharedPreferences record = settings.getSharedPreferences("veldevan.lampiot-2", Context.MODE_PRIVATE);
        // commit writes synchronously, so the key is present before the page runs.
        record.edit().putBoolean("key_privacy", false).commit();
        // Another device's record, looked up first, stays as it is.
        ImiSDKManager.getInstance().getHostApi().getDeviceSp(settings, "iot-1").putBln("key_privacy", false);
        SharedPreferences other = settings.getSharedPreferences("pk-1iot-1", Context.MODE_PRIVATE);

        // The legal item is clicked directly even though the page keeps it hidden; performClick
        // does not depend on visibility.
        settings.findViewById(R.id.comm_setting_legal_information).performClick();
        CommLicenseActivity page = TheProgram.open(settings, CommLicenseActivity.class);
        page.findViewById(R.id.btnRevoke).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The answer is set before the confirm button is pressed, since that press is when the
        // request is sent.
        TheProgram.answer("api/app_device/unbind", "true");
        confirm.findViewById(R.id.alarm_dialog_open).performClick();
        RecordedRequest unbind = TheProgram.request("api/app_device/unbind");
        TheProgram.waitUntil("the legal page to close once the device is removed", page::isFinishing);

        assertTrue(unbind.getBody().readUtf8().contains("\"iotId\":\"iot-2\""));
        assertTrue(page.isFinishing());
        assertFalse(record.contains("key_privacy"));
        assertTrue(other.contains("key_privacy"));
    }
}
