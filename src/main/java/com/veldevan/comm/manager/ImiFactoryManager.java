/*
 * Creates factories per device ID on demand and caches one product per factory. getFactory
 * registers the subclass's onImiFactory result for an unknown ID, then builds the product with
 * that factory the first time it is requested and returns the cached product afterwards.
 */
package com.veldevan.comm.manager;

import android.text.TextUtils;

import com.veldevan.comm.ImiFactory;
import com.veldevan.common.model.DeviceInfo;

import java.util.HashMap;

public abstract class ImiFactoryManager<T> {

    private final HashMap<String, ImiFactory> mFactories = new HashMap<>();
    protected final HashMap<ImiFactory, T> factoryCache = new HashMap<>();

    public abstract ImiFactory onImiFactory();

    /**
     * 管理对象缓存
     *
     * @param deviceId 设备ID
     * @param factory  产品工厂实现
     * @return 0：成功，-1：deviceId 非法，-2：factory 非法
     */
    public int addImiFactory(String deviceId, ImiFactory factory) {
        // Adding an ID again replaces its factory, but any product cached under the old factory
        // object stays in the cache.
        if (TextUtils.isEmpty(deviceId)) {
            return -1;
        }

        if (factory == null) {
            return -2;
        }

        mFactories.put(deviceId, factory);
        return 0;
    }

    public T getFactory(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        if (mFactories.get(deviceInfo.getDeviceId()) == null) {
            // If onImiFactory returns null, nothing is stored and getFactory returns null.
            addImiFactory(deviceInfo.getDeviceId(), onImiFactory());
        }
        ImiFactory factory = mFactories.get(deviceInfo.getDeviceId());
        // The cache key is the factory object itself, so two IDs that share one factory instance
        // both get the product built for whichever device asked first.
        if (factoryCache.get(factory) == null && factory != null) {
            factoryCache.put(factory, (T) factory.create(deviceInfo));
        }
        return factoryCache.get(factory);
    }

    public boolean isThere(String id) {
        return mFactories.get(id) != null;
    }

    public void onClear() {
        mFactories.clear();
        factoryCache.clear();
    }

    public void onDestroy() {
        onClear();
    }

    public void remove(String id) {
        ImiFactory imiFactory = mFactories.remove(id);
        factoryCache.remove(imiFactory);
    }
}
