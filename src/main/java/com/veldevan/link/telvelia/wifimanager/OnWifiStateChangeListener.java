/*
 * Callback that receives the new State value on each change.
 */
package com.veldevan.link.telvelia.wifimanager;

public interface OnWifiStateChangeListener {
    void onStateChanged(State state);
}
