/*
 * Wi-Fi adapter states, including UNKNOWN, passed to OnWifiStateChangeListener.
 */
package com.veldevan.link.telvelia.wifimanager;

public enum State {
    ENABLING, ENABLED, DISABLING, DISABLED, UNKNOWN
}
