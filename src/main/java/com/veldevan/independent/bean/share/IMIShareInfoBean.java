package com.veldevan.independent.bean.share;

/**
 * One share of a device as the maker's server lists it (IRemoteService.getDeviceShareUser and
 * getReceivedShareDeviceList).
 */
public class IMIShareInfoBean {
}
