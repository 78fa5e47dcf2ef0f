/*
 * Supplies a row's selection checkbox; EditComRecyclerAdapter skips rows where it is null.
 */
package com.veldevan.comm.adapter;

import android.widget.CheckBox;

public interface IEditView {
    CheckBox getCheckBox(int position, BaseRecyclerHolder holder);
}
