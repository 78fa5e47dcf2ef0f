package com.aliyun.iot.commonapp.base.router.app;

/**
 * Interface fields are implicitly public static final, so these URLs are compile-time constants
 * that callers use without an instance.
 */
public interface AppRouter {
    /** 首页模块路由 */
    String TO_HOME_PAGE = "link://app/pages/toHomePage";
    /** 闪屏模块路由 */
    String TO_SPLASH_PAGE = "link://app/pages/toSplashPage";
    /** 升级模块路由 */
    String TO_UPGRADEDIALOG_PAGE = "link://app/pages/toUpgradeDialogPage";
    /** 编码选择 */
    String TO_CODE_CHOOSE = "link://app/pages/toCodeChoose";
    /** 服务编码选择 */
    String TO_SERVECODE_CHOOSE = "link://app/pages/toServeCodeChoose";
    /** 扫一扫 */
    String TO_SCAN = "link://app/pages/scan";
    /** 消息 */
    String TO_MESSAGE = "link://app/pages/toMessageActivity";
    /** 无网关 */
    String TO_EMPTY_GATEWAYTIP_PAGE = "link://app/pages/toEmptyGateWayTipActivity";
    /** 网关选择 */
    String TO_GATEWAY_COMMO_NCHOOSE = "link://app/pages/toGateWayCommonChooseActivity";
    /** 无网关 */
    String TO_EMPTY_COMMON_GATEWAYTIP_PAGE = "link://app/pages/toEmptyCommonGateWayTipActivity";
    /** 设备升级 */
    String TO_DEVICE_UPGRADE = "link://app/pages/toDeviceUpgradePage";
    /** 配网页面 */
    String TO_CONFIG_WIFI = "link://app/pages/toConfigWifiActivity";
    /** 阿里配网 */
    String TO_AL_ADD_DEVICE = "link://app/pages/toAlAddDevice";
    /** 绑定及使用 */
    String TO_BIND_AND_USE = "link://app/pages/toBindAndUseActivity";
    /** 云购买 */
    String TO_CLOUD_BUY = "link://app/pages/toCloudBuyActivity";
    /** 绑定结果页面 */
    String TO_BIND_RESULT = "link://app/pages/toBindResultPage";
    /** 设备分享 */
    String TO_DEVICESHARE_PAGE = "link://app/pages/toDeviceSharePage";
    /** 等待连接 */
    String TO_WAIT_CONNECT = "link://app/pages/toWaitConnectPage";

    String TO_PUSH = "link://test";
}
