/*
 * Gives React Native, as IMIUserManger, the login state and the current user's profile as JSON
 * text, both read from ILIotKit's user manager.
 */
package com.veldevan.rn.core.iotkit.module;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.iot.ILIotKit;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

/**
 * 用户相关操作
 */
public class ILUserMangerModule extends ReactContextBaseJavaModule {

    /**
     * RN 端module的名字
     */
    public static final String MODULE_NAME = "IMIUserManger";

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }

    public ILUserMangerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 获取用户信息
     * */
    @ReactMethod
    public void getUserInfo( Promise promise){
        // A user who is not logged in is rejected with code "-1300" before any lookup. A user
        // already held by the manager is serialized straight away. Only when none is held is the
        // profile fetched through the asynchronous getUserInfo callback.
        if (!ILIotKit.getUserManager().isLogin()) {
            promise.reject(String.valueOf(-1300), " user is not login ");
            return;
        }
        UserInfo user = ILIotKit.getUserManager().getUser();
        if (user!=null){
            promise.resolve(JSON.toJSONString(user));
            return;
        }

        ILIotKit.getUserManager().getUserInfo(new ILCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                String jsonString = JSON.toJSONString(result);
                promise.resolve(jsonString);
            }

            @Override
            public void onFailed(ILException exception) {
                // The failure code is turned into a string and used as the reject code itself,
                // instead of being sent inside an error map as the other modules do.
                promise.reject(String.valueOf(exception.getCode()), exception.getMessage());
            }
        });
    }
    /**
     * 检测是否登录
     * */
    @ReactMethod
    public void isLogin( Promise promise) {
        // Resolves a boolean rather than a string, so JS gets true or false directly.
        promise.resolve(ILIotKit.getUserManager().isLogin());
    }
}
