/*
 * Read by BaseDao at run time, hence RUNTIME retention; only types can carry it, and without it
 * BaseDao uses the simple class name.
 */
package com.veldevan.comm.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The table that rows of the class are kept in.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DBTable {
    String value();
}
