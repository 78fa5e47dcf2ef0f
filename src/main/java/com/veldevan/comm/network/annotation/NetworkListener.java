/*
 * Marks methods as network-change callbacks and is kept at runtime for reflection; type selects
 * the network kind and defaults to AUTO.
 */
package com.veldevan.comm.network.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetworkListener {
    String type() default NetType.AUTO;
}
