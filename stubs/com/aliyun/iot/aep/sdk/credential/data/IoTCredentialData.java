// Stand-in for the Alibaba IoT platform SDK (credential): the IoT token pair of the signed-in
// account. Times are epoch milliseconds (create) and milliseconds of lifetime (expire).
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {

    public String identity;
    public String iotToken;
    public long iotTokenCreateTime;
    public long iotTokenExpireTime;
    public String refreshToken;
    public long refreshTokenCreateTime;
    public long refreshTokenExpireTime;

    public boolean isIotTokenExpire() {
        return iotToken == null || iotTokenCreateTime + iotTokenExpireTime <= System.currentTimeMillis();
    }

    public boolean isRefreshTokenExpire() {
        return refreshToken == null || refreshTokenCreateTime + refreshTokenExpireTime <= System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "IoTCredentialData{identity=" + identity + ", iotTokenPresent=" + (iotToken != null)
                + ", iotTokenExpireAt=" + (iotTokenCreateTime + iotTokenExpireTime)
                + ", refreshTokenExpireAt=" + (refreshTokenCreateTime + refreshTokenExpireTime) + '}';
    }
}
