/*
 * Three public mutable string fields, all null until assigned.
 */
package com.veldevan.link.telvelia.model;

public class ILBindDeviceInfo {

    public String token;
    public String device_name;
    public String product_key;
}
