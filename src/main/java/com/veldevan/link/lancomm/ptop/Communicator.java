package com.veldevan.link.lancomm.ptop;

/**
 * 点对点通信接口
 *
 */
public interface Communicator {
    /**
     * 发送指令
     *
     * @param command
     */
    void sendCommand(Command command);
}
