/*
 * Abstract generic base that holds only a private log tag and declares no behavior.
 */
package com.veldevan.comm.iot.appcloud;

public abstract class PowerShadowPropBase<T> {

    private String TAG="PowerShadowPropBase";

}
