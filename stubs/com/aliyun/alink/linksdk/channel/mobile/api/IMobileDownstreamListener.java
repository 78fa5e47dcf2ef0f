// Stand-in for the Alibaba link SDK's listener of messages that the cloud pushes.
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileDownstreamListener {
    void onCommand(String topic, String payload);

    boolean shouldHandle(String topic);
}
