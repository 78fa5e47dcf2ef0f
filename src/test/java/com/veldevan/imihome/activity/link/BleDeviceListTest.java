package com.veldevan.imihome.activity.link;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.link.AddDevice;
import com.veldevan.link.telvelia.FakeBleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A model whose link type is plain BLE, chosen on the add-device page, opens the BLE list page,
 * which lists the peripheral advertising nearby (played by FakeBleDevice through Robolectric's
 * Bluetooth shadows).
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceListTest {

    @Test
    public void blePageListsAnAdvertisingDevice() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AlAddDeviceActivity add = AddDevice.chooseModel("\"productKey\":\"a1band\",\"name\":\"Band\",\"connectMethodArray\":[\"BLE\"]");
        FakeBleDevice device = new FakeBleDevice("AA:BB:CC:DD:EE:10", "band10", "unused");
        BleDeviceListActivity blePage = TheProgram.open(add, BleDeviceListActivity.class);
        ListView list = blePage.findViewById(R.id.list);
        TheProgram.waitUntil("the BLE page to list the advertising band", () -> {
            device.advertise();
            return list.getAdapter().getCount() == 1;
        });
        TextView mac = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_mac);
        assertEquals("AA:BB:CC:DD:EE:10", mac.getText().toString());
    }
}
