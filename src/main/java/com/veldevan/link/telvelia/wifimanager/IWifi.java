package com.veldevan.link.telvelia.wifimanager;

/**
 * Describes one Wi-Fi network as seen by the wifimanager package; name() is the accessor that
 * replaces the deprecated SSID().
 */
public interface IWifi {
    /**
     * 获取wifi名
     * @return
     */
    @Deprecated
    String SSID();

    /**
     * 获取wifi强度
     * @return
     */
    int level();

    /**
     * 获取wifi状态
     * @return
     */
    String state();

    /**
     * 设置wifi状态
     * @param state
     */
    void state(String state);

    /**
     * Deprecated; isEncrypt() and encryption() are the accessors that remain.
     */
    @Deprecated
    String capabilities();

    /**
     * wifi是否上锁
     * @return
     */
    boolean isEncrypt();

    /**
     * 是否5Ghz
     * @return
     */
    boolean is5Ghz();

    /**
     * 获取wifi MAC地址
     * @return
     */
    String bssid();

    /**
     * getSSID
     * @return
     */
    String name();

    /**
     * 获取wifi ip地址
     * @return
     */
    String ip();

    /**
     * 是否已经连接上
     * @return
     */
    boolean isConnected();

    /**
     * 获取wifi描述
     * @return
     */
    String description();
    /**
     * A second description variant, declared alongside description().
     */
    String description2();

    /**
     * 获取wifi加密方式
     * @return
     */
    String encryption();

    /**
     * Deprecated; it combines this entry with another IWifi and returns an IWifi.
     */
    @Deprecated
    IWifi merge(IWifi wifi);

    /**
     * 判断wifi是否已经保存
     * @return
     */
    boolean isSaved();
}
