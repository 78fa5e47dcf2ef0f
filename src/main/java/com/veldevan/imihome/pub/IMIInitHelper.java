/*
 * Configures the SDK at startup. It loads the OEM config asset, reads the bundle id from it, and
 * builds the SDK config from that id. It then parses the country list, picks DE or CN as default
 * depending on whether the SDK runs in all-region mode, and hands the country manager to the SDK.
 * The order matters: isAllRegion is asked only after setConfig.
 */
package com.veldevan.imihome.pub;

import android.content.Context;

import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.sdk.ImiConfig;
import com.veldevan.comm.sdk.SDKType;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.ILCountryManager;

public class IMIInitHelper implements IBaseSdk {

    @Override
    public void onInit(Context context) {
        // Delegates to the static init so the same setup can run without an instance.
        init(context);
    }

    @Override
    public void onDestroy() {

    }

    public static void init(Context context){
        // 配置当前OEM, 从资产文件 oemConfig.json中获取
        OEMUtils.getInstance(context).initOEMConfig("oemConfig.json");
        // 获取当前应用的bundleID
        String bundleId = OEMUtils.getOemUtils().getApplicationId("bundleID");
        // The bundle id is valid only because initOEMConfig has already loaded the asset.
        ImiConfig config =new ImiConfig(bundleId);
        config.setSdkType(SDKType.TYPE_AL_LIVING);

        // Must come before isAllRegion, which the default-country choice below depends on.
        ImiSDKManager.getInstance().setConfig(config);

        //初始化国家/地区
        ILCountryManager countryManager = ILCountryManager.getInstance();
        // Country data is parsed before a default is set, so the default is applied to the loaded
        // list.
        countryManager.parseJsonConfig(context);

        //如果是全球渠道,设置默认国家
        if(ImiSDKManager.getInstance().isAllRegion()){
            // 默认国家设置为德国
            countryManager.setDefaultCountry("DE");
        }else {
            // 默认国家设置为中国
            countryManager.setDefaultCountry("CN");
        }


        //将所有国家相关设置交给SDK
        ImiSDKManager.getInstance().setAppCountry(countryManager);
    }
}
