/*
 * Singleton facade that sends verification-code requests to TelveLiaUserManager. Before sending,
 * it resolves a region host through CentralHelper when the flow needs one.
 * sendRegisterValidateCode always sends at once. sendValidateCode skips the host lookup only when
 * the session is already logged in. sendValidateCodeRegister always loads the register host first.
 * The RegionHostInfo that comes back is not passed on. A failed lookup reaches the caller as an
 * ILException built from its code and message.
 */
package com.veldevan.iot.aep.oa.core.net;

import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.independent.bean.RegionHostInfo;
import com.veldevan.independent.iot.api.req.compatible.CentralHelper;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaUserManager;

public class OauthNetApi {
    /**
     * Created eagerly, and it holds no fields, so every caller shares the same stateless object.
     */
    private final static OauthNetApi INSTANCE = new OauthNetApi();

    public static OauthNetApi getInstance() {
        return INSTANCE;
    }

    public void sendRegisterValidateCode(String itemValue,
                                          String countryCode,
                                          final IUserManager.LoginType loginType,
                                          final ILCallback callback) {
        // Sends directly with no host lookup, whatever the login state.
        TelveLiaUserManager.getInstance().sendValidateCode2(itemValue, countryCode, loginType, callback);
    }

    public void sendValidateCode(final String account, final String region,
                                 final IUserManager.LoginType loginType, final ILCallback<Object> callback) {
        // A logged-in session sends at once. Otherwise the host for this account is loaded from
        // the application context before sending.
        if (IndependentHelper.getImiHostApi().isLogin()) {
            TelveLiaUserManager.getInstance().sendValidateCode2(account, region, loginType, callback);
        } else {
            CentralHelper.loadHost(ContextProvider.getContext(), account, new CentralHelper.IPLMNLoadCallback<RegionHostInfo>() {
                @Override
                public void onResult(RegionHostInfo loadRet) {
                    TelveLiaUserManager.getInstance().sendValidateCode2(account, region, loginType, callback);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    // On a failed lookup, sendValidateCode2 is never called. The callback gets
                    // only this failure, carrying the lookup's code and message.
                    callback.onFailed(new ILException(errorCode, errorMsg));
                }
            });
        }
    }

    public void sendValidateCodeRegister(final String account, final String region, final String extra,
                                         final IUserManager.LoginType loginType, final ILCallback<Object> callback) {
        // The region is used only for the host lookup. The request sent afterwards carries the
        // extra value instead of the region.
        CentralHelper.loadRegisterHost(account, region, new CentralHelper.IPLMNLoadCallback<RegionHostInfo>() {
            @Override
            public void onResult(RegionHostInfo loadRet) {
                TelveLiaUserManager.getInstance().sendValidateCodeRegister(account, extra, loginType, callback);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Same failure path as sendValidateCode: the lookup error is wrapped and no code
                // request is sent.
                callback.onFailed(new ILException(errorCode, errorMsg));
            }
        });
    }

}
