/*
 * Singleton entry point that hands out a new ILThirdRequest builder on each request() call.
 */
package com.veldevan.third_base;

public class ILThirdBaseApi {

    private ILThirdBaseApi() {
    }

    private static class SingletonHolder {
        private static final ILThirdBaseApi INSTANCE = new ILThirdBaseApi();
    }

    public static ILThirdBaseApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ILThirdRequest request() {
        return new ILThirdRequest();
    }
}
