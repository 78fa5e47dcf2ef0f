/*
 * Runs the BLE login from the add-device page. The test chooses a BLE_1 model, opens the BLE list
 * page and advertises the fake until the list shows it. It taps that row and keeps advertising
 * until the page finishes. Finally it opens the result page and checks the signature request, what
 * the fake recorded and the success text.
 */
package com.veldevan.link.telvelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.BleDeviceBindResultActivity;
import com.veldevan.imihome.activity.link.BleDeviceListActivityV2;
import com.veldevan.link.AddDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * A BLE device model chosen on the add-device page; its BLE page scans, the device (played
 * by FakeBleDevice through Robolectric's Bluetooth shadows) is listed and tapped, and the app logs
 * in to it with the ECDH handshake whose signature the maker's API gives; the result page shows
 * the bind.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLoginTest {

    @Test
    public void deviceFoundByTheBlePageLogsInWithTheCloudSignature() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The fake must receive this hex signature as its three decoded bytes.
        TheProgram.answer("api/device_init/ble/tk", "{\"cloudSignature\":\"c0ffee\"}");
        AlAddDeviceActivity add = AddDevice.chooseModel("\"productKey\":\"a1ble\",\"name\":\"Lock\",\"connectMethodArray\":[\"BLE_1\"]");
        FakeBleDevice device = new FakeBleDevice("AA:BB:CC:DD:EE:09", "lock09", "unused");
        BleDeviceListActivityV2 blePage = TheProgram.open(add, BleDeviceListActivityV2.class);
        ListView list = blePage.findViewById(R.id.list);
        // advertise reaches only scans already running, so it is repeated on every poll until the
        // page's scan has listed exactly one device.
        TheProgram.waitUntil("the BLE page to list the advertising lock", () -> {
            device.advertise();
            return list.getAdapter().getCount() == 1;
        });
        // Tapping row 0 starts the login to the listed device.
        shadowOf(list).performItemClick(0);
        // the sign-in looks for the device by its address: it keeps advertising
        TheProgram.waitUntil("the BLE page to close after the login to the lock", () -> {
            device.advertise();
            // The BLE page finishing itself marks the end of the login, which is the cue to open
            // the result page.
            return blePage.isFinishing();
        });
        BleDeviceBindResultActivity result = TheProgram.open(blePage, BleDeviceBindResultActivity.class);

        // The request helper finds the recorded call by its path fragment, which confirms the
        // signature was fetched from the cloud.
        assertEquals("/api/device_init/ble/tk", TheProgram.request("device_init/ble/tk").getPath());
        assertTrue(device.appSecretVerified);
        assertArrayEquals(new byte[]{(byte) 0xc0, (byte) 0xff, (byte) 0xee}, device.cloudSignature.getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(result.getString(R.string.binding_device_success), ((TextView) result.findViewById(R.id.iv_state_text)).getText().toString());
    }
}
