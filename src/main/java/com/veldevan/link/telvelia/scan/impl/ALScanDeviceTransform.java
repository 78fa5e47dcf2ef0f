/*
 * Turns a scan result from the Alink device-center SDK into the app's discovery record, or returns
 * null when the result should not be listed. A result that carries a token is dropped first.
 * Otherwise a WIRED_DEVICE record gets the name, product key and AP SSID. Its address is the
 * reported MAC, or else the AP BSSID, upper-cased with colons removed, and an SSID parse may then
 * override both model and address.
 */
package com.veldevan.link.telvelia.scan.impl;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.protocol.IDeviceTransformBean;
import com.veldevan.link.utils.Utils;

public class ALScanDeviceTransform implements IDeviceTransformBean<DeviceInfo> {
    private static final String TAG = ALScanDeviceTransform.class.getSimpleName();
    public static final String IPC031_CAMERA = "a1MZkl613tF";

    @Override
    public com.veldevan.common.model.DeviceInfo doTransform(DeviceInfo alinkInfo) {
        // alinkInfo must not be null, because toString is called on it before any check.
        Log.d(TAG, "doTransform: " + alinkInfo.toString());
        if (!TextUtils.isEmpty(alinkInfo.token)) {
            //仅被当前配网过的过滤
            return null;
        }
        String mac = alinkInfo.mac;
        String ap_ssid = (String) alinkInfo.getExtraDeviceInfo("apSsid");
        String ap_bssid = (String) alinkInfo.getExtraDeviceInfo("apBssid");
        com.veldevan.common.model.DeviceInfo deviceInfo = new DiscoveryDeviceInfo(ILDiscoveryType.WIRED_DEVICE);
        deviceInfo.setDeviceName(alinkInfo.deviceName);
        deviceInfo.setModel(alinkInfo.productKey);
        deviceInfo.setApSsid(ap_ssid);
        // When the SDK gives no MAC, the AP BSSID is used instead. For example,
        // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" in the next step.
        if (TextUtils.isEmpty(mac)) {
            if (!TextUtils.isEmpty(ap_bssid)) {
                mac = ap_bssid;
            }
        }
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.replace(":", "").toUpperCase();
        }
        deviceInfo.setAddress(mac);
        //部分特殊机型需要特殊处理 a1MZkl613tF
        if (!TextUtils.isEmpty(ap_ssid)) {
            Utils.DevSsidInfo temp = Utils.getPKMACForSSID(ap_ssid);
            // A parse that succeeds with an empty product key overwrites the model with
            // IPC031_CAMERA and the address with the parsed mac, which is not normalised like the
            // value above. A null parse leaves both unchanged.
            if (temp != null && TextUtils.isEmpty(temp.productKey)) {
                deviceInfo.setModel(IPC031_CAMERA);
                deviceInfo.setAddress(temp.mac);
            }
        }
        // A device that gave no address at all is skipped: the scan lists show each address.
        if (TextUtils.isEmpty(deviceInfo.getAddress())) {
            return null;
        }
        return deviceInfo;
    }
}
