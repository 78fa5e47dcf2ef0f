/*
 * Annotation holding the read-state ints UNREAD 0 and READ 1; SOURCE retention discards it after
 * compiling.
 */
package com.veldevan.independent.iot.api.req.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageRead {
  /**
   * 未读
   */
  int UNREAD = 0;

  /**
   * 读
   */
  int READ = 1;

}
