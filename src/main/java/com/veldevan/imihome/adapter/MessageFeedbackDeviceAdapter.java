/*
 * Backs a device list of feedback entries with an optional multi-select mode. Selection is kept in
 * a boolean array parallel to the data list. The array is sized in the constructor and recreated
 * whenever refurbishData replaces the data, so every reload clears it. Callers switch the mode
 * with setMultiSelectMode, change picks with selectToggle, selectAll or unSelectAll, and read them
 * back through the count methods or getSelectItems. convert shows each row's checkbox only in
 * multi-select mode and checks it from the array.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.fentaria.view.RedDotImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * ListadapterDeviceView展示
 */
public class MessageFeedbackDeviceAdapter extends ComRecyclerAdapter<FeedbackModelResult> {

    private boolean mIsMultiSelectMode;
    /**
     * Index i is true when row i is picked; its length is fixed at the data size when it is
     * created, so it can disagree with the list if the list changes by other means.
     */
    private boolean[] mSelectMap;

    public MessageFeedbackDeviceAdapter(Context context, List<FeedbackModelResult> data) {
        super(context, data);
        mSelectMap = new boolean[data.size()];
    }

    /**
     * Out-of-range positions read as unselected instead of throwing.
     */
    private boolean isSelected(int position) {
        return mSelectMap != null && position >= 0
                && position < mSelectMap.length
                && mSelectMap[position];
    }

    /**
     * Counts the true entries: for [true, false, true] it returns 2, the same result as
     * getSelectCount.
     */
    public int getSelect() {
        int i = 0;
        if (mSelectMap != null) {
            int j = 0;
            while (true) {
                if (j >= mSelectMap.length) {
                    break;
                }
                if (mSelectMap[j]) {
                    i++;
                }
                j++;
            }
        }
        return i;
    }

    public int getSelectCount() {
        int i = 0;
        if (mSelectMap != null) {
            int j = 0;
            while (true) {
                if (j >= mSelectMap.length) {
                    break;
                }
                if (mSelectMap[j]) {
                    i++;
                }
                j++;
            }
        }
        return i;
    }

    /**
     * Walks the list and the array together and stops at the shorter one; for five rows with
     * indexes 0 and 2 picked, it returns those two items in list order.
     */
    public ArrayList<FeedbackModelResult> getSelectItems() {
        ArrayList<FeedbackModelResult> retList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i >= mSelectMap.length) {
                break;
            }
            if (mSelectMap[i]) {
                retList.add(list.get(i));
            }
        }
        return retList;
    }

    @Override
    public void refurbishData(List<FeedbackModelResult> dataList) {
        super.refurbishData(dataList);
        // Recreated after the superclass swaps the data, so its length matches the new list and
        // old picks do not carry over to other rows.
        mSelectMap = new boolean[dataList.size()];
    }

    public void selectAll() {
        if (mSelectMap != null) {
            Arrays.fill(mSelectMap, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Ignores invalid positions and does not notify the view, so the checkbox updates only when
     * the row is rebound or the caller refreshes.
     */
    public void selectToggle(int position) {
        if (mSelectMap != null && position >= 0 && position < mSelectMap.length) {
            mSelectMap[position] = !mSelectMap[position];
        }
    }

    public void setMultiSelectMode(boolean enable) {
        // Does nothing when the mode is unchanged; leaving the mode clears every pick before the
        // rows are redrawn without checkboxes.
        if (mIsMultiSelectMode != enable) {
            mIsMultiSelectMode = enable;
            if (!mIsMultiSelectMode){
                unSelectAll();
            }
            notifyDataSetChanged();
        }
    }

    public void unSelectAll() {
        if (mSelectMap != null) {
            Arrays.fill(mSelectMap, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseRecyclerHolder holder, FeedbackModelResult item, int position, boolean isScrolling) {
        TextView itemTitle = (TextView) holder.getView(R.id.item_title);
        TextView itemSubTitle = (TextView) holder.getView(R.id.item_sub_title);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.select_item_check);
        RedDotImageView itemIcon = (RedDotImageView) holder.getView(R.id.item_icon);
        // Not clickable, so a tap on the box cannot change what it shows apart from the selection
        // array.
        checkBox.setClickable(false);
        ILModels mModels = IMIServerConfigApi.getInstance().getIMIModels();
        ILModels.ModelInfosBean model = mModels.getModel(item.getModel());
        // Formats the post time with a month and day pattern in the default locale.
        String time = TimeUtils.millis2String(item.getPostTime(), new SimpleDateFormat("MM月dd日", Locale.getDefault()));
        //显示及勾选
        checkBox.setVisibility(mIsMultiSelectMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(isSelected(position));

        itemTitle.setText(model.getModelName());
        itemSubTitle.setText(time);
        itemIcon.setNumHint(item.getUnReadNum());
        ImageUtils.getInstance().display(itemIcon, model.getModelIcon(),
                R.drawable.device_bg_default, R.drawable.device_bg_default);
    }

    @Override
    public int getItemLayoutID(int p) {
        return R.layout.item_feedback_device_view;
    }


}
