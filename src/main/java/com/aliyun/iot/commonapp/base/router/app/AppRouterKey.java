/*
 * Wraps navigation to app pages. Each method builds a Bundle, optionally puts one Parcelable
 * argument under a fixed key, and hands the AppRouter URL and the bundle to the shared Router
 * instance. The receiving page must read the same key, and the three gateway methods all use
 * key_device_modelInfosBean.
 */
package com.aliyun.iot.commonapp.base.router.app;

import android.content.Context;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;

public class AppRouterKey {

    public static void toMessagePage(Context context) {
        // An empty bundle is still passed, so the call uses the same bundle-taking toUrl overload
        // as the other methods.
        Bundle bundle = new Bundle();
        Router.getInstance().toUrl(context, AppRouter.TO_MESSAGE, bundle);
    }

    /**
     * 跳转到无网关页面
     * @param context
     */
    public static void toEmptyGateWayTipActivity(Context context,ILModels.ModelInfosBean modelInfosBean) {
        Bundle bundle = new Bundle();
        // Bundle.putParcelable accepts null, so a null model is forwarded to the page rather than
        // rejected here.
        bundle.putParcelable("key_device_modelInfosBean", modelInfosBean);
        Router.getInstance().toUrl(context, AppRouter.TO_EMPTY_GATEWAYTIP_PAGE, bundle);
    }

    /**
     * 跳转到网关选择页面
     * @param context
     */
    public static void toGateWayCommonChooseActivity(Context context,ILModels.ModelInfosBean modelInfosBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_device_modelInfosBean", modelInfosBean);
        Router.getInstance().toUrl(context, AppRouter.TO_GATEWAY_COMMO_NCHOOSE, bundle);
    }

    /**
     * 跳转到无网关页面
     * @param context
     */
    public static void toEmptyCommonGateWayTipActivity(Context context,ILModels.ModelInfosBean modelInfosBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_device_modelInfosBean", modelInfosBean);
        Router.getInstance().toUrl(context, AppRouter.TO_EMPTY_COMMON_GATEWAYTIP_PAGE, bundle);
    }

    /**
     * 跳转到阿里配网页面
     * @param context
     */
    public static void toAlAddDevice(Context context) {
        // No arguments are needed for this route, but an empty bundle keeps the call on the
        // bundle-taking overload.
        Bundle bundle = new Bundle();
        Router.getInstance().toUrl(context, AppRouter.TO_AL_ADD_DEVICE, bundle);
    }

    /**
     * 跳转到绑定及使用页面
     * @param context
     */
    public static void toBindAndUseActivity(Context context,DeviceInfo deviceInfo) {
        Bundle bundle = new Bundle();
        // Stored under key_device_deviceinfo, which the bind page must read back under the same
        // key.
        bundle.putParcelable("key_device_deviceinfo", deviceInfo);
        Router.getInstance().toUrl(context, AppRouter.TO_BIND_AND_USE, bundle);
    }
}
