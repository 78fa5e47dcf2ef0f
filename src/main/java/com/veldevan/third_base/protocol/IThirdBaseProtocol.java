/*
 * Contract for region and locale setup over the Aliyun IoTSmart SDK: set the country by code or
 * country object with a callback, fetch the country list through a callback that reports either
 * the list or a region, code and message, and set product scope, language and the log switch.
 */
package com.veldevan.third_base.protocol;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.veldevan.third_base.model.ILIotCountry;

import java.util.List;

public interface IThirdBaseProtocol {
    void setCountry(String countryCode, IoTSmart.ICountrySetCallBack callBack);

    void setCountry(ILIotCountry iLIotCountry, final IoTSmart.ICountrySetCallBack iCountrySetCallBack);

    void getCountryList(ICountryListCallBack countryListCallBack);

    void setProductScope(String productScope);

    void setLanguage(String language);

    String getLanguage();

    void setupAliLog(Boolean enable);


    void getShortRegionId();

    interface ICountryListCallBack {

        public void onSuccess(List<IoTSmart.Country> list);

        public void onFail(String region, int errorCode, String errorMessage);
    }
}
