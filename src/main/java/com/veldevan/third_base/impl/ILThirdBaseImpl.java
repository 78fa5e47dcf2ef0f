/*
 * Implements IThirdBaseProtocol by forwarding each call straight to the static IoTSmart SDK
 * methods, adding no state, caching or threading of its own.
 */
package com.veldevan.third_base.impl;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.veldevan.third_base.model.ILIotCountry;
import com.veldevan.third_base.protocol.IThirdBaseProtocol;

import java.util.List;

public class ILThirdBaseImpl implements IThirdBaseProtocol {

    private static final String TAG = "ILThirdBaseImpl";

    @Override
    public void getCountryList(final ICountryListCallBack callBack) {
        // Adapts the SDK's callback to the protocol callback, passing the country list and the
        // failure values through unchanged and in the same order.
        IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
            @Override
            public void onSucess(List<IoTSmart.Country> countryList) {
                callBack.onSuccess(countryList);
            }

            @Override
            public void onFail(String taskCode, int errCode, String Msg) {
                callBack.onFail(taskCode, errCode, Msg);
            }
        });
    }

    @Override
    public String getLanguage() {
        return IoTSmart.getLanguage();
    }

    @Override
    public void getShortRegionId() {
        IoTSmart.getShortRegionId();
    }


    @Override
    public void setCountry(ILIotCountry country, IoTSmart.ICountrySetCallBack callBack) {
        // Accepts an ILIotCountry directly because that class extends IoTSmart.Country.
        IoTSmart.setCountry(country, callBack);
    }

    @Override
    public void setCountry(String country, IoTSmart.ICountrySetCallBack callBack) {
        IoTSmart.setCountry(country, callBack);
    }

    @Override
    public void setLanguage(String language) {
        IoTSmart.setLanguage(language);
    }

    @Override
    public void setProductScope(String scope) {
        IoTSmart.setProductScope(scope);
    }

    @Override
    public void setupAliLog(Boolean debug) {
        // Maps the logging switch onto the SDK's debug flag.
        IoTSmart.setDebug(debug);
    }

}
