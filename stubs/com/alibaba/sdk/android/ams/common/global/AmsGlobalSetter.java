// Stand-in for the Alibaba mobile services core: keeps the security-guard auth code.
package com.alibaba.sdk.android.ams.common.global;

public class AmsGlobalSetter {

    private static volatile String securityGuardAuthCode;

    public static void setSecurityGuardAuthCode(String authCode) {
        securityGuardAuthCode = authCode;
    }
}
