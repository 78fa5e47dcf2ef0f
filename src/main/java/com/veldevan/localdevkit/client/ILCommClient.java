/*
 * Declares the common client contract. It covers initialising, connecting with an ILPwdKey and
 * sending messages on a chosen Channel. Channels can be started, stopped, paused and resumed, and
 * raw audio bytes can be sent. Listeners are added and removed as ILCameraClientListener, and a
 * Bundle is handed over through putBundle and notifyBundle. The interface itself fixes no order of
 * calls.
 */
package com.veldevan.localdevkit.client;

import android.os.Bundle;

import com.veldevan.localdevkit.client.bean.ILClientInfo;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILPwdKey;
import com.veldevan.localdevkit.client.camea.ILCameraClientListener;

public interface ILCommClient {

    public static final int ERROR_CODE_NEED_RE_CONNECT = 0;


    /**
     * Key names for Bundle entries; nothing in this interface reads them.
     */
    public static final String BUNDLE_KEY_PWD = "bundle_key_pwd";
    public static final String BUNDLE_KEY_WAKEUP = "bundle_key_wakeup";
    public static final String BUNDLE_KEY_VERSION = "bundle_key_version";
    public static final String BUNDLE_KEY_AV_MODE = "bundle_key_av_mode";

    void initClient();

    void unInitClient(long deviceId);

    void connect(ILPwdKey key);

    void disConnected();

    /**
     * Selects the channel for sendCommandMessage and for the per-channel start, stop, pause and
     * resume calls.
     */
    public enum Channel {
        RDT,
        IOCtrl,
        AV,
        AUDIO_SERVER,
    }

    /**
     * 发送数据
     */
    void sendCommandMessage(Channel msgType, ILClientMessage msgBody);

    /**
     * 设置代理
     */
    void addClientListener(ILCameraClientListener listener);

    /**
     * 移除代理
     */
    void removeClientListener(ILCameraClientListener listener);

    /**
     * 获取客户端的信息
     */
    ILClientInfo getClientInfo();

    /**
     * 判断当前连接的session是否是有效的
     */
    boolean sessionInvalid();

    /**
     * 开启通道
     */
    void doStartChannel(ILCommClient.Channel type);

    /**
     * 关闭通道
     */
    void doStopChannel(ILCommClient.Channel type);

    /**
     * 接收到客户端的暂停
     */
    void doReceivedPause(ILCommClient.Channel type);

    /**
     * 接收到客户端的恢复
     */
    void doReceivedResume(ILCommClient.Channel type);

    /**
     * 业务方通用桥接层
     */
    public enum SendData {
        /**
         * The only kind of data that doSendAData can be told it is sending.
         */
        AUDIO,
    }

    /**
     * 发送数据
     */
    void doSendAData(SendData msgType, byte[] data, int options);

    /**
     * 判断连接状态
     */
    boolean isConnected();

    void notifyBundle();

    void putBundle(Bundle bundle);


}
