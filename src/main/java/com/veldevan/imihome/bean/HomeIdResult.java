/*
 * Holds a home id string, readable directly or through getHomeId.
 */
package com.veldevan.imihome.bean;

public class HomeIdResult {
    public String homeId;

    public String getHomeId() {
        return homeId;
    }
}
