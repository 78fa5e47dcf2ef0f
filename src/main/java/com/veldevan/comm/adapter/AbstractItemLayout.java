/*
 * Base for IItemLayout implementations that keeps the constructor's Context for subclasses.
 */
package com.veldevan.comm.adapter;

import android.content.Context;

public abstract class AbstractItemLayout implements IItemLayout {
    public Context mContext;

    public AbstractItemLayout(Context context) {
        this.mContext=context;
    }
}
