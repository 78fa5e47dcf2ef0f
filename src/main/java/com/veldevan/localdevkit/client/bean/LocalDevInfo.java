/*
 * Plain holder of three public device identifier strings, all null by default.
 */
package com.veldevan.localdevkit.client.bean;

public class LocalDevInfo {
    public String dn;
    public String mac;
    public String pk;

    public LocalDevInfo() {
    }
}
