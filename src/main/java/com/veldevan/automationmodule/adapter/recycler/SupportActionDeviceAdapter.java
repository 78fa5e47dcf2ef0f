/*
 * Lists devices that can be used in an action, each row showing the device's product image and
 * nickname. The image is loaded with Glide only when its URL is non-empty; otherwise the image
 * view keeps whatever it last showed. The first row hides its divider line.
 */
package com.veldevan.automationmodule.adapter.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SupportACTDeviceBean;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.List;

public class SupportActionDeviceAdapter extends ComRecyclerAdapter<SupportACTDeviceBean.DataBeanX.DataBean> {
    public SupportActionDeviceAdapter(Context context, List<SupportACTDeviceBean.DataBeanX.DataBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.supportive_device_list_layout;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, SupportACTDeviceBean.DataBeanX.DataBean item, int position, boolean isScrolling) {
        ImageView deviceImg = holder.itemView.findViewById(R.id.device_img);
        TextView deviceTitle = holder.itemView.findViewById(R.id.device_title);
        View lineView = holder.itemView.findViewById(R.id.list_line);
        if (position == 0) {
            lineView.setVisibility(View.GONE);
        }
        String productImage = item.getImage();
        if (!TextUtils.isEmpty(productImage)) {
            Glide.with(context).load(productImage).into(deviceImg);
        }

        deviceTitle.setText(item.getNickName());
    }
}
