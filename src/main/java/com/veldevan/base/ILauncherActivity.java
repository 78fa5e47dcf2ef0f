package com.veldevan.base;

/**
 *
 * 标识App 的主界面
 *
 *
 */
public interface ILauncherActivity {

}
