/*
 * Declares one relative request path, shared as an interface constant.
 */
package com.veldevan.imihome.bean.service;

public interface UserRoomService {

    String HOME_RECEIVE = "api/app/home/receive/no-init";

}
