/*
 * Static helpers that take an object's monitor before calling wait, notify or notifyAll on it, so
 * callers need not hold the lock themselves.
 */
package com.veldevan.netkit.token;

/**
 * 线程锁管理
 */
public class LockerUtils {

    /**
     * 提醒一个等待线程
     * @param locker
     */
    public static void notify(Object locker) {
        synchronized (locker) {
            try {
                // A notify with no thread waiting is not kept, so a later waitFor on the same
                // object still blocks.
                locker.notify();
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提醒所有等待线程
     * @param locker
     */
    public static void notifyAll(Object locker) {
        synchronized (locker) {
            try {
                locker.notifyAll();
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 无限制等待
     * @param locker
     */
    public static void waitFor(Object locker) {
        synchronized (locker) {
            try {
                // Every exception is caught, including InterruptedException, whose throw clears
                // the thread's interrupt status; the method then just returns.
                locker.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 有限制等待时间
     * @param locker
     * @param timeout
     */
    public static void waitFor(Object locker, long timeout) {
        synchronized (locker) {
            try {
                // Timeout in milliseconds; 0 waits without limit, and a negative value throws
                // IllegalArgumentException, which this catch does not handle.
                locker.wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
