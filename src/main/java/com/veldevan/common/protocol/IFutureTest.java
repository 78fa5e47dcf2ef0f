/*
 * Declares a keyed feature-support check and a map of per-key Boolean flags.
 */
package com.veldevan.common.protocol;

import java.util.Map;

public interface IFutureTest<T> {

    /**
     * 是否支持某项功能
     */
    boolean isSupport(T key);

    /**
     * 不支持的功能列表
     */
    Map<T, Boolean> notSupportMap();
}
