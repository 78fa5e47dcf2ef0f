/*
 * Abstract base that holds a public Object field and declares an abstract
 * transformBeanInfo(Object) hook.
 */
package com.veldevan.common.model;

public abstract class BaseBean {

    public Object objInfo;

    /**
     * 将子类对象转换为本地对象
     *
     * @param object :子类对象
     */
    public abstract void transformBeanInfo(Object object);

}
