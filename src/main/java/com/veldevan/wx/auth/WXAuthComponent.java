/*
 * Runs WeChat OAuth login as a LoginComponent and reports loading, success, cancel or error
 * through the base class callbacks. loginImpl lazily creates the WeChat API, sends an
 * authorization request and, once the request is accepted, registers a one-shot local broadcast
 * receiver. The receiver reads the auth code and error code from the broadcast, maps the error
 * code to a callback, and unregisters itself. Registration, logout and profile lookup are empty or
 * return null.
 */
package com.veldevan.wx.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.common.model.enums.SDKType;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.wx.IWeixin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXAuthComponent extends LoginComponent {
    private String TAG = WXAuthComponent.class.getSimpleName();

    /**
     * Created on the first loginImpl call with an Activity context and reused by later logins.
     */
    private IWXAPI mWXApi;

    public WXAuthComponent() {
        super(SDKType.TYPE_WECHAT.value());
    }


    @Override
    public void loginImpl(Context context, Bundle extras) {
        // Only an Activity context is accepted; any other context just prints a stack trace, so no
        // error callback reaches the listener.
        if (context instanceof Activity) {
            if(null == mWXApi){
                mWXApi = WXAPIFactory.createWXAPI(context,IWeixin.APP_ID,true);
            }

            // Loading is reported before the install check, so a missing WeChat app yields loading
            // followed by error -2.
            sendLoading(); //发送准备拉取各种数据
            if (mWXApi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                // sendReq returning false means WeChat did not accept the request; the receiver is
                // then never registered and error -1 is reported.
                boolean result = mWXApi.sendReq(req);
                if(result){
                    IntentFilter intentFilter = new IntentFilter("ACTION_COMMAND_AUTH_BY_WX");
                    // Registered once per accepted request; the receiver removes itself on its
                    // first broadcast, so each login needs this registration again.
                    LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, intentFilter);
                } else {
                    sendError("sendReq fail ", -1);
                }
            }else{
                sendError("尚未安装微信客户端", -2);
            }
        } else {
            try {
                throw new IllegalAccessException("context muse be activity Context");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void registerImpl() {

    }

    @Override
    public void logoutImpl() {

    }


    @Override
    public com.veldevan.sdk.login.IMIPeople getIMIPeople() {
        // Always returns null, so callers get no user profile from this component.
        return null;
    }

    /**
     * One-shot receiver: it unregisters before checking the action, so even a broadcast with
     * another action ends listening for this login.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
            
            if("ACTION_COMMAND_AUTH_BY_WX".equals(intent.getAction())){
                String result;
                String code  = intent.getStringExtra("auth_code");
                // A broadcast without error_code reads as 0.
                int errorCode = intent.getIntExtra("error_code", 0);
                switch(errorCode){
                    case BaseResp.ErrCode.ERR_OK:
                        result = "发送成功";
                        // On success the WeChat auth code, possibly null if auth_code is absent,
                        // is passed on as the login result.
                        sendSuccess(code);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        result = "发送取消";
                        sendCancel();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = "发送被拒绝";
                        sendError("发送被拒绝", errorCode);
                        break;
                    // Other codes are logged and reported as errors.
                    default:
                        result = "发送返回";
                        sendError(result, errorCode);
                        break;
                }
                // result is only used for this log line; the callbacks above already carry the
                // outcome.
                Log.d(TAG, "onReceive: result " + result);
            }
        }
    };
}
