/*
 * Registers a React Native module named IMessageEventModule. Through the MessageChangeEvent
 * annotation, it limits the strings accepted where that event type is expected to onMessageChange.
 */
package com.veldevan.rn.core.iotkit.module;

import androidx.annotation.StringDef;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;

public class ILMessageEventModule extends ReactContextBaseJavaModule {
    /**
     * RN 端module的名字
     */
    public static final String MODULE_NAME = "IMessageEventModule";

    public ILMessageEventModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * MessageChange Event
     */
    @StringDef(MessageChangeEvent.messageChange)
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageChangeEvent {
        //设备消息变化
        String messageChange = "onMessageChange";
    }

    @Override
    @Nonnull
    public String getName() {
        // JS reaches this module through this exact name, which differs from the class name.
        return MODULE_NAME;
    }


    /**
     * 注册 设备运行过程中产生的消息.
     */
    public void registerDeviceEventMessage() {

    }

    /**
     * 注册 APP运营过程中产生的消息
     */
    public void registerAPPEventMessage() {

    }


}
