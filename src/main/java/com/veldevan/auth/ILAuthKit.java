/*
 * Single public entry point for authentication. It implements AuthService by handing each call to
 * a collaborator. Login calls go to one private LoginImpl instance, country list and country
 * selection go to the ILCountryManager singleton, and token refresh goes to the ILTokenManager
 * singleton. No state is kept here other than the LoginImpl, so every caller of getDefault shares
 * one login pipeline.
 */
package com.veldevan.auth;

import androidx.annotation.NonNull;

import com.veldevan.auth.c.LoginImpl;
import com.veldevan.auth.callback.ILoginCallback;
import com.veldevan.auth.d.AuthService;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.third_base.ILCountryManager;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;

/**
 * 鉴权登陆工具类
 */
public class ILAuthKit implements AuthService {

    /**
     * Created once with the singleton and reused for every login call. Each login request
     * therefore runs through the same LoginImpl, which holds no per-request fields.
     */
    private final LoginImpl loginManager = new LoginImpl();

    //静态内部类实现单例
    private static class SingletonHolder {
        /**
         * Holder idiom: the JVM initializes this class on the first getDefault call, which gives
         * lazy, thread-safe creation of the single instance without locking.
         */
        private static final ILAuthKit instance = new ILAuthKit();
    }

    public static ILAuthKit getDefault() {
        return ILAuthKit.SingletonHolder.instance;
    }

    //构造方法私有
    private ILAuthKit() {
    }

    @Override
    public void loginWithAuthCode(String authCode,@NonNull ILoginCallback callback){
        loginManager.loginWithAuthCode(authCode,callback);
    }

    @Override
    public void loginWithUid(String uid,@NonNull ILoginCallback callback){
        loginManager.loginWithUid(uid,callback);
    }

    @Override
    public void getCountryList(ICountryManager.ICountryListCallBack callBack) {
        ILCountryManager.getInstance().getAppCountryList(callBack);
    }

    @Override
    public void setCountry(ILIotCountry iotCountry) {
        ILCountryManager.getInstance().setCountry(iotCountry);
    }

    @Override
    public void refreshToken(ITokenListener listener) {
        // Refresh runs asynchronously. The outcome reaches only the given listener and is not
        // reported through any login callback.
        getTokenManager().asyncRefreshToken(listener);
    }

    public ILTokenManager getTokenManager() {
        return ILTokenManager.getInstance();
    }

}
