/*
 * A second entry to the set-password page. It adds only its own createIntent, so all behavior
 * comes from IMISettingPasswordActivity.
 */
package com.veldevan.iot.aep.oa.page;

import android.content.Context;
import android.content.Intent;

/**
 * 设置密码 (the account page's second entry): the same page as IMISettingPasswordActivity.
 */
public class NewIMISettingPasswordActivity extends IMISettingPasswordActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewIMISettingPasswordActivity.class);
    }
}
