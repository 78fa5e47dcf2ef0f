/*
 * Lists the actions of an automation, each row showing the target device's nickname, its product
 * image and the property and value the action sets. It reuses the condition row layout, writes the
 * action text into the view with id timer, and hides the divider line on the first row.
 */
package com.veldevan.automationmodule.adapter.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.List;

public class UpdataDeviceActionAdapter extends ComRecyclerAdapter<ActionBean> {

    public UpdataDeviceActionAdapter(Context context, List<ActionBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.common_condition_item;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ActionBean item, int position, boolean isScrolling) {
        if (position == 0) {
            holder.itemView.findViewById(R.id.list_line).setVisibility(View.GONE);
        }
        TextView deviceName = holder.itemView.findViewById(R.id.device_name);
        ImageView img = holder.itemView.findViewById(R.id.device_img);
        TextView timer = holder.itemView.findViewById(R.id.timer);
        ActionBean.ParamsBean params = item.getParams();
        String localizedPropertyName = params.getLocalizedPropertyName();
        String compareValueName = params.getLocalizedCompareValueName();
        deviceName.setText(item.getParams().getDeviceNickName());
        // Both branches use the "%s %s" format, so without a property name the text keeps a
        // leading space: property "Power" with value "On" gives "Power On", and a missing property
        // gives " On".
        if (!TextUtils.isEmpty(localizedPropertyName)) {
            timer.setText(String.format("%s %s", localizedPropertyName, compareValueName));
        } else {
            timer.setText(String.format("%s %s", "", compareValueName));
        }

        Glide.with(img).load(item.getParams().getProductImage()).into(img);
    }
}
