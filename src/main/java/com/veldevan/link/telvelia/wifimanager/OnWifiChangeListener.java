/*
 * Callback that receives an updated list of IWifi entries.
 */
package com.veldevan.link.telvelia.wifimanager;

import java.util.List;

public interface OnWifiChangeListener {
    void onWifiChanged(List<IWifi> iWifis);
}
