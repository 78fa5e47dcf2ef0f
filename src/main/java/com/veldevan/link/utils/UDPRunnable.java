package com.veldevan.link.utils;

import com.fentaria.loglib.Ilog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UDPRunnable implements Runnable{

    public final static String TAG = "UDPRunnable";

    private String spareText;

    //packet length
    private static final int bufferSize = 1024;
    //remote host name
    private static String remoteHost;
    //remote port number
    private static int remotePort;
    //local port number
    private static final int listenPort = 5683;

    //Whether to keep running
    public volatile boolean keepRunning = true;

    //reply message
    private String message="test";

    /**
     * The no-argument form keeps whatever remote host and port an earlier instance stored.
     */
    public UDPRunnable(){};

    public UDPRunnable(int remotePort) {
        UDPRunnable.remotePort = remotePort;
    }

    public UDPRunnable(String remoteHost, int remotePort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    //UDP callback interface
    public interface OnUDPReceiveCallbackBlock {
        void OnParserComplete(DatagramPacket packet);
    }

    //UDP callback
    private OnUDPReceiveCallbackBlock receiveCallback = null;

    //UDP callback data
    private void notifyPacketReceived(DatagramPacket packet) {
        // Reads the field once so a concurrent removeCallback cannot null it between the check and
        // the call.
        OnUDPReceiveCallbackBlock callback = receiveCallback;
        if (callback != null) {
            callback.OnParserComplete(packet);
        }
    }

    public boolean getKeepRunning() {
        return keepRunning;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Stopping also drops the callback so no further packets are delivered, and closes the socket
     * so a blocked receive returns and the loop can see the flag.
     */
    public void setKeepRunning(boolean keepRunning) {
        this.keepRunning = keepRunning;
        if (!keepRunning) {
            removeCallback();
            DatagramSocket socket = mDataSocket;
            if (socket != null) {
                socket.close();
            }
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    //set callback
    public void setUdpReceiveCallback(OnUDPReceiveCallbackBlock receiveCallback) {
        this.receiveCallback = receiveCallback;
    }

    //remove callback
    public void removeCallback() {
        receiveCallback = null;
    }

    @Override
    public void run() {
        startListener();
    }

    public DatagramSocket mDataSocket=null;
    //receive UDP data
    public void startListener() {
        keepRunning = getKeepRunning();
        byte[] message = new byte[bufferSize];
        DatagramPacket packet = new DatagramPacket(message, message.length);
        try {
            if (mDataSocket == null) {
                //use UDP, UDP internally is a datagram Socket
                mDataSocket = new DatagramSocket(null);
                mDataSocket.setReuseAddress(true);
                //bind the local listening port
                mDataSocket.bind(new InetSocketAddress(listenPort));
            }
            //set enable broadcast
            mDataSocket.setBroadcast(true);
        } catch (Exception e) {
            e.printStackTrace();
            // If the port cannot be bound the listener ends right away, and no error reaches the
            // caller.
            return ;
        }

        while (keepRunning) {
            try {
                // Each pass waits a second before receiving, so at most one packet is read per
                // second and stopping can lag.
                Thread.sleep(1000);
                packet.setData(message);
                // receive blocks until a packet arrives or setKeepRunning(false) closes the socket.
                mDataSocket.receive(packet);

                notifyPacketReceived(packet);
                // The length is restored to the full buffer because receive shrank it to the
                // previous packet's size, which would cut off a longer following packet.
                packet.setLength(bufferSize);
            } catch (Exception e) {
                Ilog.e(TAG, " receive Exception "+e.toString());
            }
        }
        if (null != mDataSocket) {
            mDataSocket.close();
            mDataSocket = null;
        }
    }

    /**
     * Send control information
     */
    public void sendControlInfo(String info){
        try {

            // A fresh socket on an ephemeral port is used for each send, not the listening socket.
            DatagramSocket  socket=new DatagramSocket();
            InetAddress address = InetAddress.getByName(remoteHost);
            DatagramPacket packet = new DatagramPacket(
                    info.getBytes(),
                    info.getBytes().length,
                    address,
                    remotePort);

            //Send message
            socket.send(packet);
            socket.close();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
