/*
 * Sends one UDP datagram and then gathers replies until a receive times out. The outgoing bytes
 * are packed by the command's proxy when one is set; the destination is the command's IP, or the
 * shared broadcast address when that is null. Each reply fires onReceived, plus onSuccess when the
 * proxy accepts it, so one broadcast can report several successes. The run ends only by a receive
 * timeout or an I/O error.
 */
package com.veldevan.link.lancomm.broadcast;

import com.veldevan.link.lancomm.LanCommManager;
import com.veldevan.link.lancomm.data.Error;
import com.veldevan.link.lancomm.data.LanCommConfig;
import com.veldevan.link.lancomm.ptop.Command;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * 发送一次UDP广播，并在 RECEIVE_TIME_OUT 毫秒内接收各设备的回应
 */
public class BroadcastRunnable implements Runnable {
    private final Command command;
    private byte[] data;

    public BroadcastRunnable(Command command) {
        this.command = command;
    }

    /**
     * Returns this so it can be chained right after the constructor; the data must be set before
     * run.
     */
    public BroadcastRunnable setData(byte[] data) {
        this.data = data;
        return this;
    }

    @Override
    public void run() {
        Command.Callback callback = command.getCallback();
        Command.PackCommandProxy proxy = command.getPackCommandProxy();
        byte[] sendData = proxy != null ? proxy.packCommandData(data) : data;
        try (DatagramSocket socket = new DatagramSocket()) {
            // Broadcast must be enabled to send to the limited broadcast address; a unicast destIp
            // still works with it on.
            socket.setBroadcast(true);
            socket.setSoTimeout(LanCommConfig.RECEIVE_TIME_OUT);
            InetAddress address = InetAddress.getByName(command.getDestIp() != null
                    ? command.getDestIp() : LanCommManager.broadcastAddress);
            socket.send(new DatagramPacket(sendData, sendData.length, address, command.getDesPort()));
            // One buffer is reused for every packet. A reply longer than 2048 bytes is cut short,
            // and copyOf takes only getLength bytes, so leftovers from an earlier, longer reply
            // are never passed on.
            byte[] buffer = new byte[2048];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                // Without a callback, replies are still drained, so the run always waits out the
                // full timeout window.
                if (callback == null) {
                    continue;
                }
                callback.onReceived();
                byte[] rsp = Arrays.copyOf(packet.getData(), packet.getLength());
                // With no proxy, replies count as received but never as success.
                if (proxy != null && proxy.parseCommandRspData(rsp)) {
                    callback.onSuccess();
                }
            }
        } catch (IOException e) {
            // Any I/O failure, including an unknown host name, becomes ERROR_CONNECT_FAIL;
            // try-with-resources has already closed the socket by this point.
            if (callback != null) {
                callback.onError(Error.ERROR_CONNECT_FAIL);
            }
        }
    }
}
