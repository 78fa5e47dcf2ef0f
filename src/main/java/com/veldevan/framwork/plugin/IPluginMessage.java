package com.veldevan.framwork.plugin;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Contract a plugin registers with PluginMgr under an intent action.
 */
public interface IPluginMessage {
    void onReceive(Context context, Intent intent);

    /**
     * contentView may be null when called through the two-argument overload.
     */
    void onReceive(Context context, Intent intent, View contentView);

    /**
     * 退出处理
     *
     * @param message intent message
     * @param context context
     */
    void doHandleExitMessage(Intent message, Context context);

    /**
     * push处理
     *
     * @param message intent
     * @param context context
     * @return boolean  在消息处理完成 返回true
     */
    boolean doHandlePushMessage(Intent message, Context context);

    /**
     * 开始处理
     *
     * @param message     intent  消息
     * @param context     context
     * @param contentView RootView
     */
    void doHandleStartMessage(Intent message, Context context, View contentView);


}
