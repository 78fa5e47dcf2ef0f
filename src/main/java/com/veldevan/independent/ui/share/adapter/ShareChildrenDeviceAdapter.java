/*
 * Lists a gateway's sub-devices with an icon, a name and a check box each. The adapter keeps which
 * rows are checked, keyed by row position, apart from the recycled views. Each change of a box
 * updates that state and then reports the row's position to the listener that
 * setOnItemCheckListener sets.
 */
package com.veldevan.independent.ui.share.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;

import java.util.List;

/**
 * The sub-devices of a gateway that can be shared with it: icon, name and a check box each; a
 * change of a box is reported with the row's position.
 */
public class ShareChildrenDeviceAdapter extends ComRecyclerAdapter<DeviceInfo> {

    private OnItemCheckListener mOnItemCheckListener;
    /**
     * Checked state by row position, kept outside the views because holders are reused for other
     * rows. A position never stored reads as false.
     */
    private final SparseBooleanArray mCheckedPositions = new SparseBooleanArray();

    public ShareChildrenDeviceAdapter(Context context, List<DeviceInfo> dataList) {
        super(context, dataList);
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        mOnItemCheckListener = listener;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_share_children_device;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo deviceInfo, final int position, boolean isScrolling) {
        ImageView iconView = (ImageView) holder.getView(R.id.settings_icon);
        TextView titleView = (TextView) holder.getView(R.id.settings_item_title);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.share_children_check);
        ImageUtils.getInstance().display(iconView, deviceInfo.getIconUrl(), R.drawable.device_bg_default, R.drawable.device_bg_default);
        titleView.setText(deviceInfo.getName());
        // The old listener is removed before setChecked. Otherwise restoring a recycled box would
        // fire the listener bound to its previous row and write that row's state.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(mCheckedPositions.get(position));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The state follows the position, not the device, so it has to be cleared if the
            // list's order or content changes.
            mCheckedPositions.put(position, isChecked);
            if (mOnItemCheckListener != null) {
                mOnItemCheckListener.onItemCheck(buttonView, isChecked, position);
            }
        });
    }

    public interface OnItemCheckListener {
        void onItemCheck(CompoundButton buttonView, boolean isChecked, int position);
    }
}
