package com.veldevan.comm.iot;

/**
 * One entry of the list of pages a device settings page can open (see IMIOpenPageInfo).
 */
public class IMIIntentBase {
}
