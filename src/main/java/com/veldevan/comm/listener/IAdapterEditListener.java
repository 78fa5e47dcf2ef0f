/*
 * Callback that switches an adapter's edit mode on or off.
 */
package com.veldevan.comm.listener;

public interface IAdapterEditListener {
    void enterEditMode(boolean isEdit);
}
