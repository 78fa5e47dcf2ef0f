/*
 * Declares four entry points, each taking an ILNetItem and an ILRequestCallback; what separates
 * them is left to implementations.
 */
package com.veldevan.netkit.dispatch;

import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.callback.ILRequestCallback;

public interface RequestDispatcher {

    void execute2(ILNetItem netItem, ILRequestCallback callback);
    void executeQuietly(ILNetItem netItem, ILRequestCallback callback);
    void enqueue2(ILNetItem netItem, ILRequestCallback callback);
    void submit(ILNetItem netItem, ILRequestCallback callback);
}
