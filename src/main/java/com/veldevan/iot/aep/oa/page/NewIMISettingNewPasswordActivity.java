package com.veldevan.iot.aep.oa.page;

/**
 * 注册后设置密码: a user who registered without a password sets one.
 */
public class NewIMISettingNewPasswordActivity extends IMISettingPasswordActivity {
}
