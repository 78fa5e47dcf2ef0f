/*
 * Lists the calls a web page may make into the app: short feedback such as toasts and a loading
 * indicator, named extras, typed config values and a key-value cache, cookies per URL, requests,
 * downloads, page navigation, notifications and events. doGet, doPost and download return nothing,
 * so their outcome cannot come back through the call itself.
 */
package com.veldevan.base.browser;

/**
 * What a web page can ask of the app through the JavaScript interface of the browser screen.
 */
public interface IBaseJsMapping {

    void toast(String message);

    void showLoading(String message);

    void closeLoading();

    String getStringExtra(String name);

    int getIntExtra(String name, int defaultValue);

    boolean getBooleanExtra(String name, boolean defaultValue);

    String getCookies(String url);

    void setCookie(String url,String cookie);

    void doGet(String url, String header, int timeout);

    void doPost(String url, String header, String body, int timeout);

    void download(String url, String path, String filename, boolean downEndToInstal, boolean showProgress, int autoRedirect);

    void openPage(String url,String data);

    void goBack();

    boolean getNetworkStatus();

    void kill();

    /**
     * Config values come in typed get and set pairs, each keyed by a string.
     */
    boolean getBooleanConfig(String key);

    void setBooleanConfig(String key, boolean value);

    int getIntConfig(String key);

    void setIntConfig(String key, int value);

    String getStringConfig(String key);

    void setStringConfig(String key, String value);

    String getCache(String key);

    void setCache(String key, String value);

    void clearWebCache();

    void showNotification(String tag, String title, String content, String data, String icon, String tones, int autoCancel);

    void sendEvent(int code, String message);
}
