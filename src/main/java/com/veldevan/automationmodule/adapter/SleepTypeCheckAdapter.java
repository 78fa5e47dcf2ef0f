/*
 * Shows selectable weekday items as rows with a checkbox and a label, each checkbox reflecting the
 * item's isCheckout flag. A checkbox click passes the whole backing list and the clicked position
 * to the registered OnItemCheckSelectListener, which is left to update the flags; the adapter
 * never changes them itself.
 */
package com.veldevan.automationmodule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SleepTimerItem;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.List;

/**
 * 睡眠定时设置时间适配器
 */
public class SleepTypeCheckAdapter extends ComRecyclerAdapter<SleepTimerItem> {


    private OnItemCheckSelectListener onItemCheckSelectListener;

    public SleepTypeCheckAdapter(Context context, List<SleepTimerItem> list) {
        super(context, list);
    }


    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.imi_dialog_bottom_timer_item;
    }

    /**
     * Returns the backing list itself, so callers read and edit the same items the rows are bound
     * from.
     */
    public List<SleepTimerItem> getList() {
        return list;
    }

    public OnItemCheckSelectListener getOnItemCheckSelectListener() {
        return onItemCheckSelectListener;
    }

    public void setOnItemCheckSelectListener(OnItemCheckSelectListener onItemCheckSelectListener) {
        this.onItemCheckSelectListener = onItemCheckSelectListener;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, SleepTimerItem item, int position, boolean isScrolling) {
        String text = item.key;
        TextView tvText = holder.itemView.findViewById(R.id.tv_content);
        CheckBox itemCheck = holder.itemView.findViewById(R.id.item_check);
        // Nothing happens on click while no listener is registered.
        itemCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemCheckSelectListener != null) {
                    onItemCheckSelectListener.onUserSelectListener(list, position);
                }
            }
        });
        itemCheck.setChecked(item.isCheckout);
        // An empty key leaves the label's current text in place.
        if (!TextUtils.isEmpty(text)) {
            tvText.setText(text);
        }
    }


    public interface OnItemCheckSelectListener {
        void onUserSelectListener(List<SleepTimerItem> list, int postion);

    }
}
