/*
 * Fills a list of FindBean items through ComAdapter, each row an item_find_view layout whose image
 * comes from the bean.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;

import com.veldevan.comm.adapter.ComAdapter;
import com.veldevan.comm.adapter.ViewHolder;
import com.veldevan.imihome.R;
import com.veldevan.imihome.bean.FindBean;

import java.util.List;

public class FindAdapter extends ComAdapter<FindBean> {

    public FindAdapter(Context context, List<FindBean> datas) {
        super(context, datas);
    }

    @Override
    public int getDefaultLayoutID(int viewType) {
        return R.layout.item_find_view;
    }

    @Override
    public void convert(ViewHolder holder, FindBean item, int position) {
        // Only the image is set, so imageRec must hold a drawable resource id.
        holder.setImageResource(R.id.find_show_image, item.imageRec);
    }
}
