/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): end of a recorded stream.
 */
package com.aliyun.iotx.linkvisual.media.player.listener;

public interface ILVVodPlayerCompletionListener {
    void onCompletion();
}
