/*
 * Routes page requests to the feedback module's screens. Each to* method builds an Intent for one
 * activity and hands it, with the Component.PageRequest, to startActivity, which copies the
 * request bundle into the extras and launches either normally or for a result. toCommonHelp and
 * toFeedback read an optional DeviceInfo parcelable from the bundle to pick the target screen or
 * to add device fields; the other routes forward the bundle unchanged. The class holds no state
 * and init does nothing, so calls need no order.
 */
package com.veldevan.imifeedbackmodule.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.commonapp.base.constants.FeedbackConstant;
import com.aliyun.iot.commonapp.componentmanager.Component;
import com.aliyun.iot.commonapp.componentmanager.ComponentInterface;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imifeedbackmodule.FAQFeedbackActivity;
import com.veldevan.imifeedbackmodule.FeedbackDetailActivity;
import com.veldevan.imifeedbackmodule.FeedbackEditActivity;
import com.veldevan.imifeedbackmodule.FeedbackRecordListActivity;
import com.veldevan.imifeedbackmodule.IMICommFaqActivity;
import com.veldevan.independent.utils.IntentConstant;

public class FeedbackComponent implements ComponentInterface {

    @Override
    public void init(Context context) {

    }

    /**
     * Every route ends here. The request bundle is added after the caller's own extras, so a key
     * present in both takes the bundle's value. When a result is wanted, the context must be an
     * Activity, because it is cast without a check.
     */
    public void startActivity(Intent intent, Context context, Component.PageRequest request) {
        if (request.getBundle() != null) {
            intent.putExtras(request.getBundle());
        }
        if (request.isNeedForResult()) {
            ((Activity) context).startActivityForResult(intent, request.getRequestCode());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 常见问题
     */
    public void toCommFaq(Context context, Component.PageRequest request) {
        Intent intent = new Intent(context, IMICommFaqActivity.class);
        startActivity(intent, context, request);
    }

    /**
     * 常用帮助
     */
    public void toCommonHelp(Context context, Component.PageRequest request) {
        Bundle bundle = request.getBundle();
        // As in toFeedback, a request without a bundle is treated as having no device info.
        DeviceInfo deviceInfo = bundle != null
                ? (DeviceInfo) bundle.getParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO) : null;
        Intent intent;
        // With device info, this opens the device FAQ keyed by model and name under the device
        // feedback type. Without it, it falls back to the general FAQ-feedback screen.
        if (deviceInfo != null) {
            intent = IMICommFaqActivity.createIntent(context,
                    deviceInfo.getModel(),
                    deviceInfo.getName(),
                    FeedbackConstant.FEEDBACK_TYPE_DEVICE);
        } else {
            intent = FAQFeedbackActivity.createIntent(context);
        }
        startActivity(intent, context, request);
    }

    /**
     * 问题反馈
     */
    public void toFAQFeedback(Context context, Component.PageRequest request) {
        Intent intent = FAQFeedbackActivity.createIntent(context);
        startActivity(intent, context, request);
    }

    /**
     * 意见反馈
     */
    public void toFeedback(Context context, Component.PageRequest request) {
        Intent intent = FeedbackEditActivity.createIntent(context);
        if (request.getBundle() != null) {
            Bundle bundle = request.getBundle();
            DeviceInfo deviceInfo = bundle.getParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO);
            // Device info becomes three flat extras: the type, the model as location, and the
            // device id. startActivity still copies the whole bundle afterwards, so the parcelable
            // goes along too.
            if (deviceInfo != null) {
                intent.putExtra("INTENT_KEY_FEEDBACK_TYPE", FeedbackConstant.FEEDBACK_TYPE_DEVICE);
                intent.putExtra("INTENT_KEY_FEEDBACK_LOCATION", deviceInfo.getModel());
                intent.putExtra("INTENT_KEY_FEEDBACK_IOT_ID", deviceInfo.getDeviceId());
            } else {
                // Without device info, the caller's extras are copied here, and startActivity then
                // copies the same bundle again with identical values.
                intent.putExtras(request.getBundle());
            }
        }
        startActivity(intent, context, request);
    }

    /**
     * 问题反馈详情
     */
    public void toFeedbackDetail(Context context, Component.PageRequest request) {
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        startActivity(intent, context, request);
    }

    /**
     * 问题反馈列表
     */
    public void toFeedbackRecordList(Context context, Component.PageRequest request) {
        Intent intent = FeedbackRecordListActivity.createIntent(context);
        startActivity(intent, context, request);
    }

}
