/*
 * Turns a scanned code into a sub-device bind request. dealCode parses the code as a URI, reads
 * the pk, dn, token and mac query parameters and passes them to startBindPage. startBindPage
 * builds a DeviceInfo, looks up the model by pk and opens the FastLink home page only when that
 * model's link type is PA. Any other outcome shows a decode-failed toast. setChooseGateWayDevID
 * should be called before a scan, because the gateway ID it stores becomes the new device's parent
 * ID.
 */
package com.veldevan.imihomemodulebase.bind;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodulebase.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;

import zalritec.core.IScanPlugin;

public class ScanPluginHomeSubDev implements IScanPlugin {

    private final String TAG = "ScanPluginHomeSubDev";

    private Activity activity;
    /**
     * Gateway chosen by the caller and attached as parent device ID; it stays null if
     * setChooseGateWayDevID was never called.
     */
    private String chooseGateWayDevID;

    public ScanPluginHomeSubDev(Activity from) {
        activity = from;
    }

    @Override
    public void dealCode(Context context, String code) {
        Ilog.d(TAG, "IScanPlugin    dealCode  -->  " + code);
        Uri uri = Uri.parse(code);
        // An opaque URI such as "mailto:x" has no query part, and Android's Uri throws on
        // getQueryParameter for it, so it is rejected here first.
        if (uri.isOpaque()) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }
        String pk = uri.getQueryParameter("pk");
        String dn = uri.getQueryParameter("dn");
        String token = uri.getQueryParameter("token");
        String mac = uri.getQueryParameter("mac");
        startBindPage(pk, dn, token, mac);
    }

    @Override
    public boolean executePlugin(Context context, String code) {
        // Only logs; every code is accepted without inspection.
        Ilog.d(TAG, "IScanPlugin    executePlugin  -->  " + code);
        return true;
    }

    public void setChooseGateWayDevID(String chooseGateWayDevID) {
        this.chooseGateWayDevID = chooseGateWayDevID;
    }

    public void startBindPage(String pk, String dn, String token, String mac) {
        Ilog.d(TAG, "IScanPlugin startBindPage    pk  -->  " + pk);
        // The token may be empty, but pk, mac and dn are all required.
        if (TextUtils.isEmpty(pk) || TextUtils.isEmpty(mac) || TextUtils.isEmpty(dn)) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.mModel = pk;
        deviceInfo.mDeviceName = dn;
        deviceInfo.token = token;
        deviceInfo.setAddress(mac);

        ILModels.ModelInfosBean model = IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceInfo.mModel);
        // 若不是子设备，提示解码失败
        if (model.getLinkType() != ILLinkType.PA) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }
        deviceInfo.setName(model.getModelName());
        deviceInfo.setPrentDevID(chooseGateWayDevID);
        // Only the value 1 counts as local connect; 0 or any other value gives false.
        deviceInfo.setIsLocalConnect(model.getIsLocalConnect() == 1);
        Ilog.d(TAG,
                "IScanPlugin    dealCode   -->   " + deviceInfo.toString() + " chooseGateWayDevID " + chooseGateWayDevID + " model " + model.toString());
        // Uses the stored activity rather than the context passed to dealCode.
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity, deviceInfo);
    }
}
