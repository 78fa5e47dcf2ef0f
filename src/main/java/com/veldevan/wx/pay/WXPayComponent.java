/*
 * Starts a WeChat payment from a JSON order description and reports the outcome through the
 * PayComponent callbacks. startPayment lazily creates the WeChat API, checks that WeChat is
 * installed, builds a PayReq from the JSON fields, registers the order's app id and sends the
 * request. When WeChat accepts the request, a one-shot local broadcast receiver waits for the
 * payment result and forwards its code. Errors use -1 for a rejected send or bad JSON and -2 when
 * WeChat is not installed.
 */
package com.veldevan.wx.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.common.model.enums.SDKType;
import com.veldevan.sdk.pay.PayComponent;
import com.veldevan.wx.IWeixin;
import com.fentaria.loglib.Ilog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayComponent extends PayComponent {
    public static final String TAG = "TXPayComponent";

    private IWXAPI mWXApi;

    /**
     * Unregisters itself on the first broadcast it gets, so each accepted payment request
     * registers it again.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
            if("ACTION_COMMAND_PAY_BY_WX".equals(intent.getAction())){
                // A broadcast without errCode reads as -2.
                int code = intent.getIntExtra("errCode", -2);
                // Every received code goes through sendSuccess, so the listener must read the code
                // itself to tell a paid order from a failed or cancelled one.
                sendSuccess(code);
                Ilog.d(TAG, "sendSuccess("+code+")" );
            }
        }
    };

    public WXPayComponent() {
        super(SDKType.TYPE_WECHAT.value() );
    }

    @Override
    protected void startPayment(Context context, String orderDetail) {
        if (context instanceof Activity) {
            if(null == mWXApi){
                // Created once with the Activity context of the first payment and reused
                // afterwards.
                mWXApi = WXAPIFactory.createWXAPI(context, IWeixin.APP_ID);
            }

            if (mWXApi.isWXAppInstalled()) {
                try{
                    // getString throws JSONException for any missing field, so an order lacking
                    // one of appId, partnerId, prepayId, nonceStr, timestamp or paySign ends in
                    // sendError with -1 and no request is sent.
                    JSONObject o = new JSONObject(orderDetail);
                    PayReq request = new PayReq();
                    request.appId = o.getString("appId");
                    request.partnerId = o.getString("partnerId");
                    request.prepayId= o.getString("prepayId");
                    request.nonceStr= o.getString("nonceStr");
                    request.timeStamp= o.getString("timestamp");
                    // Fixed package value; only the other fields come from the order JSON.
                    request.packageValue = "Sign=WXPay";
                    request.sign= o.getString("paySign");

                    // The app id from each order is registered before sending, so the request goes
                    // out under the order's app id rather than only the one used to create the
                    // API.
                    mWXApi.registerApp(request.appId);
                    boolean result = mWXApi.sendReq(request);

                    Ilog.d(TAG, "  pay sendReq ->>" + result);

                    if (result){
                        IntentFilter intentFilter = new IntentFilter("ACTION_COMMAND_PAY_BY_WX");
                        // Listening starts only after WeChat accepted the request, so a rejected
                        // send never leaves a receiver registered.
                        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, intentFilter);
                    }else{
                        sendError("sendReq fail ", -1);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    sendError( e.toString(), -1);
                }
            }else {
                sendError("WX no install ", -2);
            }
        } else {
            // A non-Activity context only prints a stack trace; no error callback is sent to the
            // listener.
            try {
                throw new IllegalAccessException("context muse be activity Context");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
