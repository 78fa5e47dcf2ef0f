// Stand-in for the Alibaba device-center SDK's request body BatchGetGatewayProvisionTaskRequest; the app's
// mtop request of the same name extends it and adds the API name and version.
package com.aliyun.alink.business.devicecenter.biz.model.request;

public class BatchGetGatewayProvisionTaskRequest {
}
