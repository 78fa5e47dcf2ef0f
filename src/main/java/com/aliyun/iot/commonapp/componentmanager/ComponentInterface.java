/*
 * Implementations need a public no-argument constructor, since ComponentManager builds them by
 * reflection with Class.newInstance.
 */
package com.aliyun.iot.commonapp.componentmanager;

import android.content.Context;

/**
 * A module's page entrance: ComponentManager creates it once, calls init, then hands it each
 * routed url of its module as a call to its public method (Context, Component.PageRequest).
 */
public interface ComponentInterface {

    void init(Context context);
}
