/*
 * Base for the device-row layouts of a list: subclasses supply a layout and fill rows in convert.
 * They use the notify methods to pass play, enter, delete and deactivate events up to a single
 * optional OnListListener. Until setOnListListener is given a listener, or after it is set to
 * null, every notify call does nothing. The ListItem and IEditView callbacks here only log or look
 * up a view, so subclasses override them to react.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.veldevan.comm.adapter.AbstractItemLayout;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodulebase.listener.OnListListener;

import java.util.Map;

public abstract class AbstractDevItemLayout extends AbstractItemLayout implements ListItem, IEditView {
    private static final String TAG = "AbstractDevItemLayout";

    private OnListListener onListListener;

    public AbstractDevItemLayout(Context context) {
        super(context);
    }

    /**
     * The default bind does nothing and leaves the inflated row as it is; subclasses override it.
     */
    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo item, int position, boolean isItemEditMode) {

    }

    /**
     * Forwards a play request, always with true as the listener's fourth argument.
     */
    public void notifyPlayItem(BaseRecyclerHolder holder, DeviceInfo item, int position) {
        if (onListListener != null) {
            onListListener.playItem(holder, item, position, true);
        }
    }

    public void notifyEnterItem(BaseRecyclerHolder holder, DeviceInfo item, int position) {
        if (onListListener != null) {
            onListListener.enterItem(holder, item, position);
        }
    }

    public void setOnListListener(OnListListener onListListener) {
        this.onListListener = onListListener;
    }


    public void notifyDelItem(BaseRecyclerHolder holder, DeviceInfo item, int position) {
        if (onListListener != null) {
            onListListener.delItem(holder, item, position);
        }
    }

    public void notifyDeactivate(View currentView, int position, DeviceInfo item) {
        if (onListListener != null) {
            onListListener.deactivate(currentView, position, item);
        }
    }


    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        Log.i(TAG, "setActive: newActiveViewPosition " + newActiveViewPosition);
    }

    @Override
    public void deactivate(View currentView, int lastActiveViewPosition) {
        Log.i(TAG, "deactivate: currentView " + currentView + "position: " + lastActiveViewPosition);
    }


    /**
     * Looks up the checkbox by the fixed id cb_select_item, so each subclass layout used for
     * selection needs a view with that id.
     */
    @Override
    public CheckBox getCheckBox(int position, BaseRecyclerHolder holder) {
        return holder.getView(R.id.cb_select_item);
    }

    @Override
    public void updateOption(Map<String, Object> map) {
        Log.i(TAG, "setActive: updateOption " + map);
    }
}
