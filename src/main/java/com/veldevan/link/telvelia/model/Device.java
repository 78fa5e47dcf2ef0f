/*
 * Plain holder of public mutable fields with no methods, including an ILLinkType link type; every
 * field is null until assigned.
 */
package com.veldevan.link.telvelia.model;

import com.veldevan.common.iot.model.enums.ILLinkType;

public class Device {

    public String dn;
    public String pk;
    public String token;
    public String homeId;
    public String iotId;
    public String netType;
    public ILLinkType linkType;

}
