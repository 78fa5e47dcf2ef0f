/*
 * Lets a list row hand over its selection checkbox for a position.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.widget.CheckBox;

import com.veldevan.comm.adapter.BaseRecyclerHolder;

public interface IEditView {
    CheckBox getCheckBox(int position, BaseRecyclerHolder holder);
}
