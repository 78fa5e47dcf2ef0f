package com.veldevan.auth.d;

import androidx.annotation.NonNull;

import com.veldevan.auth.callback.ILoginCallback;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;

/**
 * 登陆业务接口
 */
public interface AuthService {

    /**
     * 获取国家列表信息
     *
     * @param countryListCallBack
     */
    void getCountryList(ICountryManager.ICountryListCallBack countryListCallBack);

    /**
     * 使用授权码登陆
     */
    void loginWithAuthCode(String authCode, @NonNull ILoginCallback loginCallback);

    /**
     * 使用账号唯一标识登陆
     */
    void loginWithUid(String uid, @NonNull ILoginCallback loginCallback);

    /**
     * 设置当前国家
     *
     * @param iotCountry iot国家信息对象
     */
    void setCountry(ILIotCountry iotCountry);

    /**
     * 刷新token
     */
    void refreshToken(ITokenListener listener);
}
