/*
 * Lists feedback categories from FeedBackConfigItem entries, each row showing a localized name and
 * an icon loaded from the item's URL. The name is first looked up as a string resource named by
 * the item's name field. If no such resource exists, a built-in label is chosen from the item's
 * code.
 */
package com.veldevan.imifeedbackmodule.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.CPResourceUtil;
import com.veldevan.imifeedbackmodule.R;
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem;

import java.util.List;

public class FeedbackMoreAdapter extends ComRecyclerAdapter<FeedBackConfigItem> implements View.OnClickListener {


    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_more_feedback;
    }

    public FeedbackMoreAdapter(Context context, List<FeedBackConfigItem> dates) {
        super(context, dates);
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, FeedBackConfigItem item, final int position, boolean isScrolling) {
        final ImageView ivFeedbackIcon = holder.getView(R.id.iv_feedback_icon);
        int nameResId = CPResourceUtil.getStringId(context, item.getName());
        // An id of 0 means no resource matched the name. For example, an unmatched name with code
        // "SBBD" shows imi_feedback_device_bind, while any code outside the three listed cases
        // falls back to imi_feedback_more_ux.
        if (nameResId == 0) {
            switch (item.getCode()) {
                case "ZH":
                    nameResId = R.string.account_name_hint;
                    break;
                case "SBBD":
                    nameResId = R.string.imi_feedback_device_bind;
                    break;
                case "QT":
                    nameResId = R.string.imi_feedback_other;
                    break;
                default:
                    nameResId = R.string.imi_feedback_more_ux;
                    break;
            }
        }
        holder.setText(R.id.tv_feedback_name, context.getResources().getString(nameResId));
        ImageUtils.getInstance().display(ivFeedbackIcon, item.getUrl(), R.drawable.device_bg_default, R.drawable.device_bg_default);
    }

    @Override
    public void onClick(View v) {

    }
}
