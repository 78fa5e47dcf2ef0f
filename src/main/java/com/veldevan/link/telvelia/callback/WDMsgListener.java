/*
 * Receives one WDReqMessage per response; ILBleWifiConfigHelper reads its payload, code and
 * cbContext.
 */
package com.veldevan.link.telvelia.callback;

import com.veldevan.link.telvelia.model.WDReqMessage;

public interface WDMsgListener {
    void onLoad(WDReqMessage msg);
}
