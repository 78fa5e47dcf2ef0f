/*
 * Static entry point for LAN messaging: it hands out the broadcaster and the point-to-point
 * communicator and holds the pool and broadcast address that the runnables read.
 */
package com.veldevan.link.lancomm;

import com.veldevan.link.lancomm.broadcast.Broadcaster;
import com.veldevan.link.lancomm.broadcast.BroadcasterImpl;
import com.veldevan.link.lancomm.ptop.Communicator;
import com.veldevan.link.lancomm.ptop.CommunicatorImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 局域网通讯入口：广播器、点对点通讯器和它们共用的线程池
 */
public class LanCommManager {
    /**
     * Runs every broadcast and command; each task blocks on its own socket until its reply or
     * timeout, so tasks run side by side.
     */
    public static final ExecutorService thread_pool = Executors.newCachedThreadPool();

    /**
     * Where broadcasts go: the limited broadcast address of the local network.
     */
    public static String broadcastAddress = "255.255.255.255";

    /**
     * Both getters only delegate to the implementations' getImpl.
     */
    public static Broadcaster getBroadcaster() {
        return BroadcasterImpl.getImpl();
    }

    public static Communicator getCommunicator() {
        return CommunicatorImpl.getImpl();
    }
}
