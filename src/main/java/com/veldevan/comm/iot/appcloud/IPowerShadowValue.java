/*
 * Value holder set from a string and read back as type T.
 */
package com.veldevan.comm.iot.appcloud;

public interface IPowerShadowValue<T> {

    T getDataValue();

    void setDataValue(String strData);

}
