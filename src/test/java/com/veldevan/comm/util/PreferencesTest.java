/*
 * Covers the app's stores that outlive a run: SharePreUtil and SPUtil preferences,
 * DeviceSharePreUtil per-device flags, PasswordHelp for remembered Wi-Fi passwords and MMKVUtils
 * lists in MMKV. Each test writes through one helper and reads back through the same helper,
 * checking defaults for missing keys. All tests share the Robolectric application context.
 */
package com.veldevan.comm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.tencent.mmkv.MMKV;
import com.veldevan.common.data.SPUtil;
import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/**
 * What the app keeps between runs: its preferences, per-device flags, remembered Wi-Fi
 * passwords and the MMKV store of lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appPreferencesKeepValuesUntilDeleted() {
        // A key that was never written returns the default passed in.
        assertTrue(SharePreUtil.getBoolean(context, "privacy", true));
        SharePreUtil.putBoolean(context, "privacy", false);
        SharePreUtil.putString(context, "account", "{\"id\":1}");
        assertFalse(SharePreUtil.getBoolean(context, "privacy", true));
        assertEquals("{\"id\":1}", SharePreUtil.getString(context, "account", ""));
        // Deleting a key makes reads fall back to the default again.
        SharePreUtil.deleShare(context, "account");
        assertEquals("", SharePreUtil.getString(context, "account", ""));

        SPUtil.putInt(context, "rn_debug", 2);
        assertEquals(2, SPUtil.getInt(context, "rn_debug", -1));
        // A key that was never written returns its default even when a similarly named key holds a
        // value.
        assertEquals("none", SPUtil.getString(context, "rn_debug_str", "none"));
    }

    @Test
    public void deviceFlagsAreKeptPerDevice() {
        // Each DeviceSharePreUtil is bound to a name and a device id, so a fresh instance for
        // dev-A reads what the first one wrote.
        new DeviceSharePreUtil(context, "tips", "dev-A").putBln("shown", true);
        assertTrue(new DeviceSharePreUtil(context, "tips", "dev-A").getBlnValue("shown"));
        // The same flag name under dev-B is a separate entry, which was never written and reads
        // false.
        assertFalse(new DeviceSharePreUtil(context, "tips", "dev-B").getBlnValue("shown"));
    }

    @Test
    public void wifiPasswordIsRememberedOrForgotten() {
        // With the last argument true, the name and password are saved under "Home".
        PasswordHelp.savePassword(context, "Home", "secret1", "Home", true);
        assertArrayEquals(new String[]{"Home", "secret1"}, PasswordHelp.readPassword(context, "Home"));
        PasswordHelp.savePassword(context, "Home", "secret1", "Home", false);
        // With it false, the entry is forgotten, and reading returns two empty strings rather than
        // null.
        assertArrayEquals(new String[]{"", ""}, PasswordHelp.readPassword(context, "Home"));
    }

    @Test
    public void mmkvStoreKeepsListsAsJson() {
        // MMKV must be initialised with a context before MMKVUtils or AppMMKV can read or write.
        MMKV.initialize(context);
        // A key that was never written returns null, not an empty list.
        assertNull(MMKVUtils.getDeviceList("devices"));
        DeviceInfo info = new DeviceInfo();
        MMKVUtils.putDeviceList("devices", Collections.singletonList(info));
        List<DeviceInfo> back = MMKVUtils.getDeviceList("devices");
        assertEquals(1, back.size());
        // The list is stored as a JSON array string under the same key in AppMMKV.
        assertTrue(AppMMKV.getInstance().getString("devices").startsWith("["));
    }
}
