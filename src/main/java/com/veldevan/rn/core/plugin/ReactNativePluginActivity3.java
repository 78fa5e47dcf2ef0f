package com.veldevan.rn.core.plugin;

/**
 * rnactivity-part 插件子页面
 */
public class ReactNativePluginActivity3 extends ReactNativePluginActivity{
}
