/*
 * Handles a scanned code for a sub-device. dealCode parses the text as a hierarchical URI, reads
 * the pk, dn, token and mac query parameters, and hands them to startBindPage. startBindPage looks
 * up the model's server configuration, fills a DeviceInfo, checks the fields the link type needs,
 * then opens the bind result page through the host API. The gateway passed to
 * setChooseGateWayDevID is attached as the parent device ID, so the setter has to run before a
 * code is handled.
 */
package com.veldevan.imihome.activity.link.bindsuccess;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;

import zalritec.core.IScanPlugin;

public class ScanPluginSubDev implements IScanPlugin {
    String logTag = "ScanPluginSubDev";

    /**
     * Used both as the toast context and as the activity that starts the bind page.
     */
    private Activity activity;
    /**
     * Stays null until setChooseGateWayDevID is called; its value when startBindPage runs becomes
     * the device's parent ID.
     */
    private String chooseGateWayDevID;
    private boolean isFinishCurPage = true;


    public ScanPluginSubDev(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void dealCode(Context context, String codeContent) {
        Ilog.d(logTag, "IScanPlugin    dealCode  -->  " + codeContent);
        Uri uri = Uri.parse(codeContent);
        // An opaque URI such as "mailto:x", whose part after the scheme does not start with a
        // slash, has no parsable query, so it is rejected with the decode-failed toast.
        if (uri.isOpaque()) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }
        // A missing parameter comes back as null and is checked in startBindPage.
        String model = uri.getQueryParameter("pk");
        String deviceName = uri.getQueryParameter("dn");
        String token = uri.getQueryParameter("token");
        String mac = uri.getQueryParameter("mac");
        startBindPage(model, deviceName, token, mac);

    }

    @Override
    public boolean executePlugin(Context context, String codeContent) {
        Ilog.d(logTag, "IScanPlugin    executePlugin  -->  " + codeContent);

        return true;
    }

    public void setChooseGateWayDevID(String chooseGateWayDevID) {
        this.chooseGateWayDevID = chooseGateWayDevID;
    }

    public void startBindPage(String model, String deviceName, String token, String mac) {
        // The configuration is found by the pk value, and its model name becomes the device's
        // display name.
        ILModels.ModelInfosBean modelInfo = IMIServerConfigApi.getInstance().getIMIModels().getModel(model);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.mModel = model;
        deviceInfo.mDeviceName = deviceName;
        deviceInfo.token = token;
        deviceInfo.setName(modelInfo.getModelName());
        deviceInfo.setPrentDevID(chooseGateWayDevID);
        deviceInfo.setAddress(mac);
        Ilog.d(logTag, "IScanPlugin    dealCode   -->   " + deviceInfo.toString() + " chooseGateWayDevID " + chooseGateWayDevID);
        if (TextUtils.isEmpty(model)) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }

        // PA and AP link types also need a MAC; for other link types a missing mac is allowed and
        // the device address stays null.
        if (modelInfo.getLinkType() == ILLinkType.PA) {
            if (TextUtils.isEmpty(model) || TextUtils.isEmpty(mac)) {
                ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
                return;
            }

        } else if (modelInfo.getLinkType() == ILLinkType.AP) {
            if (TextUtils.isEmpty(model) || TextUtils.isEmpty(mac)) {
                ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
                return;
            }
        }

        // Reached only after the checks pass; the host opens the bind result page for the filled
        // device.
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.BindResult, activity, deviceInfo);
    }

    /**
     * Same as the one-argument constructor but also sets isFinishCurPage.
     */
    public ScanPluginSubDev(Activity activity, boolean isFinishCurPage) {
        this.activity = activity;
        this.isFinishCurPage = isFinishCurPage;
    }
}
