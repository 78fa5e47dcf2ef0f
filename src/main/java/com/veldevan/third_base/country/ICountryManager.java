package com.veldevan.third_base.country;

import android.content.Context;

import androidx.annotation.Nullable;

import com.veldevan.third_base.model.ILIotCountry;

import java.util.List;

/**
 * 国家/地区管理接口
 *
 */

public interface ICountryManager {
    /**
     * 获取手机的地区
     *
     * @param context 上下文
     */
    ILIotCountry getCodeCountry(Context context);

    /**
     * 设置手机的地区
     *
     * @param context     上下文
     * @param codeCountry 国家
     */
    void setCodeCountry(Context context, ILIotCountry codeCountry);

    /**
     * 获取IMI接口的国家信息列表
     *
     * @param back 回调
     */
    void getIMICountryList(final ICountryListCallBack back);

    /**
     * 获取App接口的国家信息列表
     *
     * @param back 回调
     */
    void getAppCountryList(final ICountryListCallBack back);

    /**
     * 注册更新国家信息
     *
     * @param updateCountryListener 更新地区监听
     */
    void registerUpdateCountryListener(IUpdateCountryListener updateCountryListener);

    /**
     * 更新地区
     *
     * @param countryAbbreviation 国家缩写
     */
    void setCountry(String countryAbbreviation);

    /**
     * Overload taking a full country object instead of only its abbreviation.
     */
    void setCountry(ILIotCountry country);

    /**
     * 获取当前国家信息
     *
     * @return 国家信息
     */
    @Nullable
    ILIotCountry getCountry();

    /**
     * 默认地区获取
     * 需要赋值和使用
     *
     * @return 默认地区缩写
     */
    String getDefaultCountry();

    /**
     * 默认地区设置
     * 需要赋值和使用
     *
     * @param areaAbbreviation 地区缩写
     */
    void setDefaultCountry(String areaAbbreviation);

    /**
     * 接口更新国家回调
     */
    interface IUpdateCountryListener {
        /**
         * Called with the country the interface update produced.
         */
        void onUpdate(ILIotCountry country);
    }

    /**
     * 获取国家列表接口回调
     */
    interface ICountryListCallBack {
        /**
         * 成功
         *
         * @param countries 国家列表
         */
        void onSuccess(List<ILIotCountry> countries);

        /**
         * 失败
         *
         * @param message   错误信息
         * @param errorCode 错误码
         * @param data      错误数据
         */
        void onFail(String message, int errorCode, String data);
    }

    /**
     * 获取国家服务索引
     *
     * @param countryAbbreviation 国家缩写
     */
    @Deprecated
    ServerIndex getServerIndex(String countryAbbreviation);

    /**
     * 获取服务索引
     *
     * @return 服务信息
     */
    ServerIndex getServerWithDefaultAbbreviation();

    /**
     * 获取服务索引
     *
     * @param countryAbbreviation 国家缩写
     * @param serverName          服务名
     * @return 服务信息
     */
    ServerIndex getServerIndex(String countryAbbreviation, String serverName);

    /**
     * Returns the currently held server index, as last given to setServerIndex.
     */
    ServerIndex getServerIndex();

    /**
     * 设置服务索引
     *
     * @param serverIndex 服务信息
     */
    void setServerIndex(ServerIndex serverIndex);

    /**
     * 根据基本的国家信息查找全部的国家信息
     *
     * @param code 手机的地区
     */
    ILIotCountry getBeanByCode(String code);

    /**
     * 根据简称查找地区
     *
     * @param abbreviation 地区简称
     * @return 地区信息
     */
    ILIotCountry getBeanByAbbreviation(String abbreviation);
}
