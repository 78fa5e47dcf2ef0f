/*
 * Shared broadcaster that sends each command's data through a BroadcastRunnable on the manager's
 * thread pool, so broadcast returns without waiting for the send.
 */
package com.veldevan.link.lancomm.broadcast;

import com.veldevan.link.lancomm.LanCommManager;
import com.veldevan.link.lancomm.ptop.Command;

public class BroadcasterImpl implements Broadcaster {
    private BroadcasterImpl() {
    }

    /**
     * Holder defers creating the instance until getImpl first runs, and class initialization
     * builds it only once.
     */
    private static class BroadcasterImplHolder {
        private static final BroadcasterImpl instance = new BroadcasterImpl();
    }

    public static BroadcasterImpl getImpl() {
        return BroadcasterImplHolder.instance;
    }


    @Override
    public void broadcast(Command command) {
        final byte[] commandBytes = command.getData();
        BroadcastRunnable broadcastRunnable=new BroadcastRunnable(command).setData(commandBytes);
        LanCommManager.thread_pool.execute(broadcastRunnable);
    }
}
