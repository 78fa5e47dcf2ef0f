// Stand-in for the Alibaba device-center SDK's provisioning states that the app reacts to.
package com.aliyun.alink.business.devicecenter.api.add;

public enum ProvisionStatus {
    SAP_NEED_USER_TO_CONNECT_DEVICE_AP,
    PROVISION_APP_TOKEN,
    SAP_NEED_USER_TO_RECOVER_WIFI
}
