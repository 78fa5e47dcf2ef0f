/*
 * Shared point-to-point sender that runs each command, together with the stored socket, in a
 * CommandRunnable on the manager's thread pool.
 */
package com.veldevan.link.lancomm.ptop;

import com.veldevan.link.lancomm.LanCommManager;

import java.net.Socket;

/**
 * 点对点通信
 *
 *
 */
public class CommunicatorImpl implements Communicator {
    private Socket socket;//TCP通讯需要用到的Socket
    private CommunicatorImpl() {
    }

    private static class CommunicatorImplHolder {
        private static final CommunicatorImpl instance = new CommunicatorImpl();
    }

    public static CommunicatorImpl getImpl() {
        return CommunicatorImplHolder.instance;
    }

    /**
     * 创建新的Socket并保存
     * @return 新创建的Socket
     */
    public Socket getSocket() {
        // Replaces the stored socket with a new unconnected one; sendCommand hands on whatever is
        // stored, which is null before the first call.
        return socket = new Socket();
    }


    @Override
    public void sendCommand(Command command) {
        CommandRunnable commandRunnable = new CommandRunnable(command,socket);
        LanCommManager.thread_pool.execute(commandRunnable);
    }
}
