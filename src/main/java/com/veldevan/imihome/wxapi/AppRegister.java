/*
 * Registers the app with the WeChat OpenSDK on any broadcast it receives, creating an API instance
 * without an app ID and then registering IWeixin.APP_ID.
 */
package com.veldevan.imihome.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldevan.wx.IWeixin;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(IWeixin.APP_ID);
    }

}
