package com.veldevan.common.iot.protocol.properties;

import android.content.Intent;

/**
 * A property holder that can subscribe itself to pushed updates.
 */
public interface IPropertySubscribe {

    /**
     * 将本类对象注册到订阅属性列表中
     */
    void subscribe();

    /**
     * 将本类对象从订阅属性列表中移除
     */
    void unSubscribe();

    /**
     * 根据 Intent 更新参数值。关于 Intent 的具体内容可参见具体的设备子类
     */
    void updateProp(Intent intent);

}
