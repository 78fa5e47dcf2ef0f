/*
 * Runs one TCP request and reply: it connects, writes the command bytes (proxy-packed if a proxy
 * is set), reads once, and reports through the command's callback. Connect and read share
 * LanCommConfig.RECEIVE_TIME_OUT, so a silent device costs up to two timeouts in all. The socket
 * is closed in every case, so each runnable handles exactly one exchange.
 */
package com.veldevan.link.lancomm.ptop;

import com.veldevan.link.lancomm.data.Error;
import com.veldevan.link.lancomm.data.LanCommConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * 点对点发送一条TCP指令并等待回应
 */
public class CommandRunnable implements Runnable {
    private final Command command;
    private final Socket socket;

    /**
     * socket may be null or already used; a fresh one is made then.
     */
    public CommandRunnable(Command command, Socket socket) {
        this.command = command;
        this.socket = socket;
    }

    @Override
    public void run() {
        Command.Callback callback = command.getCallback();
        Command.PackCommandProxy proxy = command.getPackCommandProxy();
        byte[] sendData = proxy != null ? proxy.packCommandData(command.getData()) : command.getData();
        // A supplied socket is used only while it is neither connected nor closed, for example one
        // bound to a network beforehand; otherwise a new unbound socket takes its place.
        Socket s = (socket == null || socket.isConnected() || socket.isClosed()) ? new Socket() : socket;
        try {
            s.connect(new InetSocketAddress(command.getDestIp(), command.getDesPort()), LanCommConfig.RECEIVE_TIME_OUT);
            s.setSoTimeout(LanCommConfig.RECEIVE_TIME_OUT);
            OutputStream out = s.getOutputStream();
            out.write(sendData);
            out.flush();
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[2048];
            int len;
            try {
                // One read only: a reply split over several TCP segments is seen only up to what
                // this first read returns.
                len = in.read(buffer);
            } catch (SocketTimeoutException e) {
                // A timeout becomes -1, so it takes the same error path as an end of stream.
                len = -1;
            }
            if (len > 0 && callback != null) {
                callback.onReceived();
                byte[] rsp = Arrays.copyOf(buffer, len);
                // Unlike the broadcast runnable, having no proxy makes every reply a success.
                if (proxy == null || proxy.parseCommandRspData(rsp)) {
                    callback.onSuccess();
                }
            } else if (len <= 0 && callback != null) {
                callback.onError(Error.ERROR_CONNECT_FAIL);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(Error.ERROR_CONNECT_FAIL);
            }
        } finally {
            try {
                // The supplied socket is closed too, so it cannot serve a second command.
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
