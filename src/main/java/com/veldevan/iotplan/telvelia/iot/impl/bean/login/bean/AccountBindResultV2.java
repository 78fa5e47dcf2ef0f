/*
 * Wraps a single ILUserInfo value, read through getUserInfo and null until populated.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

import com.veldevan.auth.model.ILUserInfo;

/**
 * <p>Description: 第二版 </p>
 */
public class AccountBindResultV2 {
    private ILUserInfo userInfo;

    public ILUserInfo getUserInfo() {
        return userInfo;
    }
}
