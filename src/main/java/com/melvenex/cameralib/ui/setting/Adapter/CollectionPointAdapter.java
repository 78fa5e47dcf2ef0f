/*
 * Binds each point record into item_collection_point, loads its picture with Glide and reports
 * delete presses by position to the listener set through setonDeleteItemListener. The caller owns
 * the list, including its add entry.
 */
package com.melvenex.cameralib.ui.setting.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.CollectionBean;
import com.melvenex.cameralib.R;

import java.util.List;

/**
 * The grid of a camera's collection (cruise) points: the first cell (id -1) is the "add" cell,
 * each other shows the point's picture and name with a delete button.
 */
public class CollectionPointAdapter extends ComRecyclerAdapter<CollectionBean.ResultBean.RecordsBean> {

    /**
     * Receives the position the cell had when it was bound.
     */
    public interface onDeleteItemListener {
        void onDeleteItem(int position);
    }

    private final DeviceInfo mDeviceInfo;
    private onDeleteItemListener mOnDeleteItemListener;

    public CollectionPointAdapter(Context context, List<CollectionBean.ResultBean.RecordsBean> list, DeviceInfo deviceInfo) {
        super(context, list);
        mDeviceInfo = deviceInfo;
    }

    public void setonDeleteItemListener(onDeleteItemListener listener) {
        mOnDeleteItemListener = listener;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_collection_point;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, CollectionBean.ResultBean.RecordsBean item, final int position, boolean isScrolling) {
        ImageView image = holder.getView(R.id.collection_image);
        View delete = holder.getView(R.id.collection_delete);
        if (item.getId() == -1) {
            image.setImageResource(R.drawable.icon_add_collection);
            holder.setText(R.id.collection_name, R.string.add_collect_point);
            delete.setVisibility(View.GONE);
            // Cells are recycled, so the add cell clears any delete handler that a former point
            // cell left behind.
            delete.setOnClickListener(null);
            return;
        }
        Glide.with(context).load(item.getUrl()).placeholder(R.drawable.comm_default_image).into(image);
        // The shown number is the point's serial number, put through the collect_point_name
        // format.
        holder.setText(R.id.collection_name, context.getString(R.string.collect_point_name, item.getSerialNum()));
        delete.setVisibility(View.VISIBLE);
        // The position is fixed at bind time, so the list must be rebound after items move.
        delete.setOnClickListener(v -> {
            // With no listener set, presses are ignored.
            if (mOnDeleteItemListener != null) {
                mOnDeleteItemListener.onDeleteItem(position);
            }
        });
    }
}
