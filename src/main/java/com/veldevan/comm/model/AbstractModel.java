/*
 * Base model holding a bean, an optional context and a handler. The first two constructors fill
 * the bean from getBean; the third takes the bean directly and leaves the context and handler
 * null.
 */
package com.veldevan.comm.model;

import android.content.Context;

import com.veldevan.comm.WeakHandler;

public abstract class AbstractModel<T> implements IModel {
    private Context mContext;
    public T mBean; //泛型中传入的javabean
    public WeakHandler mHandler;

    public AbstractModel(Context ctx, WeakHandler handler) {
        mBean = getBean();
        mContext = ctx;
        mHandler = handler;
    }

    public AbstractModel(WeakHandler handler) {
        mBean = getBean();
        mHandler = handler;
    }

    public AbstractModel(T bean) {
        mBean = bean;
    }

    public abstract T getBean();
}
