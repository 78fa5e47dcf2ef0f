package com.veldevan.link.protocol;

import com.veldevan.link.telvelia.model.ILBlePeripheral;

/**
 * 绑定bean数据转换
 */
public interface ITransformBean<T> {

    /**
     * 本地类型转换成 外部类型
     */
     T from(ILBlePeripheral localBean);

    /**
     * 外部类型转换为本地类型
     */
     ILBlePeripheral to(T bean);
}
