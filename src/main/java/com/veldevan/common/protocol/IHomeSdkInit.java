package com.veldevan.common.protocol;

import android.app.Application;

import com.veldevan.common.core.ILInitConfig;

/**
 * 家庭SDK 初始化的接口
 */
public interface IHomeSdkInit {

    /**
     * sdk 初始化的方法
     */
    void onInit(Application app, ILInitConfig configBuilder);
}
