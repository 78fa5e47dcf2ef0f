/*
 * Shows the user's past feedback records, each with a status indicator, position text, update date
 * and detail, inside a SwipeLinearLayout that can slide open a selection menu. A single isManage
 * flag switches the whole list between browsing and management mode. openItemMenu and
 * closeItemMenu set the flag and immediately slide the rows that currently have holders, while
 * convert applies the same state to rows bound later. Selection lives in each FeedbackBean's
 * select flag, which selectAll, isSelectAll and getSelectItem read and write.
 */
package com.veldevan.imifeedbackmodule.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imifeedbackmodule.R;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.view.SwipeLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackRecordListAdapter extends ComRecyclerAdapter<FeedbackBean> {

    private static final String TAG = "FeedbackRecordListAdapt";

    private boolean isManage = false;
    

    public FeedbackRecordListAdapter(Context context, List<FeedbackBean> dates) {
        super(context, dates);
    }


    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_feedback_record;
    }


    /**
     * Changes only the flag; rows already on screen keep their menu state until they are rebound.
     */
    public void setIsManage(boolean isManage) {
        this.isManage = isManage;
    }



    public boolean isManage() {
        return isManage;
    }

    /**
     * Writes the flag into every bean and then rebinds all rows through notifyDataSetChanged so
     * the checkboxes update; in browsing mode convert still shows them unchecked.
     */
    public void selectAll(boolean isSelectAll) {
        if (this.list != null) {
            for (int i = 0; i < this.list.size(); i++) {
                this.list.get(i).setSelect(isSelectAll);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list reports false, so select-all never starts checked with nothing to select;
     * otherwise a single unselected bean is enough to return false.
     */
    public boolean isSelectAll() {
        if (getItemCount() <= 0) {
            return false;
        }
        for (int i = 0; i < this.list.size(); i++) {
            FeedbackBean feedbackBean = this.list.get(i);
            if (!feedbackBean.isSelect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Outside management mode this returns an empty list even if beans still carry select flags,
     * because closing the menu unchecks the boxes but does not clear the beans' flags.
     */
    public ArrayList<FeedbackBean> getSelectItem() {
        ArrayList<FeedbackBean> selects = new ArrayList<>();
        if (isManage) {
            if (this.list != null) {
                for (int i = 0; i < this.list.size(); i++) {
                    if (this.list.get(i).isSelect()) {
                        selects.add(this.list.get(i));
                    }
                }
            }
        }
        return selects;
    }

    /**
     * Only rows that are currently laid out get animated shut; positions with no holder are
     * skipped, and rows bound later close through convert because isManage is already false.
     */
    public void closeItemMenu() {
        isManage = false;
        for (int i = 0; i < getItemCount(); i++) {
            BaseRecyclerHolder holder = (BaseRecyclerHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                continue;
            }
            SwipeLinearLayout itemRoot = holder.getView(R.id.item_root);
            CheckBox selectBox = holder.getView(R.id.item_select);
            selectBox.setChecked(false);
            itemRoot.closeMenu();
        }
    }

    /**
     * Counterpart of closeItemMenu; it leaves checkbox states alone, and rows without a holder
     * open when convert binds them with isManage true.
     */
    public void openItemMenu() {
        isManage = true;
        for (int i = 0; i < getItemCount(); i++) {
            BaseRecyclerHolder holder = (BaseRecyclerHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                continue;
            }
            SwipeLinearLayout itemRoot = holder.getView(R.id.item_root);
            itemRoot.openMenu();
        }
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, FeedbackBean item, int position, boolean isScrolling) {
        SwipeLinearLayout itemRoot = holder.getView(R.id.item_root);
        TextView tvTitleLeft = holder.getView(R.id.tv_title_left);
        TextView tvTitleRight = holder.getView(R.id.tv_title_right);
        TextView tvContent = holder.getView(R.id.tv_content);
        ImageView ivStatus = holder.getView(R.id.iv_status);
        CheckBox selectBox = holder.getView(R.id.item_select);
        String time = null;
        // Unread takes priority and shows a red dot; solved shows the solved status image;
        // otherwise the indicator is hidden.
        if (item.getIsRead() == 0) {
            ivStatus.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(R.drawable.icon_red_dot);
        } else if (item.getIsSolved() == 1) {
            ivStatus.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(R.drawable.icon_feedback_solved);
        } else {
            ivStatus.setVisibility(View.GONE);
        }
        String formatString = context.getResources().getString(R.string.date_format_yyyy_mm_dd);
        SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
        time = TimeUtils.millis2String(item.getUpdateAt(), format);
        tvTitleLeft.setText(item.getPosition());
        tvTitleRight.setText(time);
        tvContent.setText(item.getDetail());
        // Bound rows are set to the current mode with the 0-argument calls rather than the
        // no-argument calls used in openItemMenu and closeItemMenu; the checkbox shows the bean's
        // flag only in management mode.
        if (isManage) {
            itemRoot.openMenu(0);
            selectBox.setChecked(item.isSelect());
        } else {
            itemRoot.closeMenu(0);
            selectBox.setChecked(false);
        }
    }

}
