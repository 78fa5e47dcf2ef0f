/*
 * Binds each SleepTimerItem to one row of a recycler list, showing its key as the text and its
 * isCheckout flag as the checkbox state. Each check change is passed to an optional
 * OnItemClickListener together with the whole list, the item and its position. The adapter never
 * writes isCheckout back itself, so any change to the data is left to the listener. The backing
 * list is the inherited list field, which getListData returns and setListData replaces.
 */
package com.veldevan.automationmodule.custom.widget;

import android.content.Context;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SleepTimerItem;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.List;

/**
 * Timed task Time Select Adapter
 */
public class SleepTimerAdapter extends ComRecyclerAdapter<SleepTimerItem>{

    private String TAG=SleepTimerAdapter.class.getSimpleName();
    private OnItemClickListener onSelectItem;      //Item click

    /**
     * These hold the views of whichever row was bound last; convert reassigns both on every call,
     * so they never stay tied to one row.
     */
    private TextView contentTv;                             //time
    private CheckBox itemCheck;                    //Is ItemBox


    public SleepTimerAdapter(Context context, List<SleepTimerItem> list) {
        super(context, list);
    }

    public List<SleepTimerItem> getListData() {
        return list;
    }

    public OnItemClickListener getOnSelectItem() {
        return onSelectItem;
    }


    public void setListData(List<SleepTimerItem> list) {
        this.list = list;
    }


    public void setOnSelectItem(OnItemClickListener onSelectItem) {
        this.onSelectItem = onSelectItem;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.imi_dialog_bottom_timer_item;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final SleepTimerItem item, final int position, boolean isScrolling) {
        contentTv = (TextView) holder.itemView.findViewById(R.id.tv_content);
        itemCheck = (CheckBox) holder.itemView.findViewById(R.id.item_check);
        // The row state is restored before the listener is set, so only a user tap fires
        // onSelectItem.
        itemCheck.setOnCheckedChangeListener(null);
        itemCheck.setChecked(item.isCheckout);
        // The lambda keeps the item and position from this bind, but it passes the adapter's list
        // as it is at tap time, so a list set later by setListData is what the listener receives.
        itemCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (null != onSelectItem) {
                onSelectItem.onSelectItem(list, item, position, isChecked);
            }
        });
        contentTv.setText(item.key);
        Log.i(TAG, "convert: "+item.isCheckout);
    }

    public interface OnItemClickListener {
        void onSelectItem(List<SleepTimerItem> list, SleepTimerItem item, int position, boolean isChecked);
    }

}
