/*
 * Shows no layout of its own. onCreate looks the model up by the device's model string in the
 * server model list, starts one page and calls finish in every case, so this activity never stays
 * on the back stack. Only the model's link type decides which page opens.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.template.BaseWaitBindTemplate;
import com.veldevan.imihome.activity.template.LocalAreaNetworkTemplate;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

/**
 * The wait for a device to come online for its bind: it opens the wait page that the model's link
 * type needs (the LAN template for wired devices, the bind template for the others), with the
 * tips named by tipsId as the page's element action, and closes itself.
 */
public class WaitConnectActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Extra for the tips id; absent or empty both end up as "" for the wait page.
     */
    public static final String KEY_TIPS_ID = "key_tips_id";

    public static Intent createIntent(Context context, DeviceInfo deviceInfo, String tipsId) {
        Intent intent = new Intent(context, WaitConnectActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(KEY_TIPS_ID, tipsId);
        return intent;
    }

    /** A model chosen from the model list: the device is only its model and name yet. */
    public static Intent createIntent(Context context, String name, String model) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setModel(model);
        deviceInfo.setName(name);
        // No tips for a model picked from the list.
        return createIntent(context, deviceInfo, "");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo deviceInfo = getIntent().getParcelableExtra("key_device_deviceinfo");
        String tipsId = getIntent().getStringExtra(KEY_TIPS_ID);
        // Null when the intent has no device info or the model list has no entry for its model.
        ILModels.ModelInfosBean model = deviceInfo == null ? null
                : IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceInfo.getModel());
        if (model == null) {
            // With no model only a toast is shown; finish still runs, returning the user to the
            // page before.
            ToastUtil.showMessage(this, R.string.cont_connect_device);
        } else if (model.getLinkType() == ILLinkType.WN) {
            startActivity(LocalAreaNetworkTemplate.createIntent(this, model, deviceInfo));
        } else {
            // 1 and 0 are passed as they stand; a null tipsId becomes "".
            startActivity(BaseWaitBindTemplate.createIntent(this, model, deviceInfo, 1, 0,
                    TextUtils.isEmpty(tipsId) ? "" : tipsId));
        }
        finish();
    }
}
