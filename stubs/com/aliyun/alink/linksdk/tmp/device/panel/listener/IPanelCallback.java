// Stand-in for the Alibaba link SDK's panel callback: success and the answer (JSON text on
// success; on failure a JSON object with code and msg).
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {
    void onComplete(boolean success, Object data);
}
