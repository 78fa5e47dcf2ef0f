/*
 * Shows device model search results from the filtered list kept by the fuzzy search base class.
 * Each row shows the model icon and a name wrapped after six characters. The attached RecyclerView
 * is remembered between attach and detach so it can be passed to the item click listener. That
 * listener is set separately and may be absent.
 */
package com.veldevan.imihome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.fuzzy.FuzzySearchBaseAdapter;
import com.veldevan.comm.adapter.fuzzy.IFuzzySearchRule;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imihome.R;
import com.veldevan.imihome.bean.DeviceModelBean;

import java.util.List;

/**
 * 设备型号搜索结果adapter
 */
public class ShowDeviceSearchAdapter extends FuzzySearchBaseAdapter<DeviceModelBean, ShowDeviceSearchAdapter.ItemHolder> {

    /**
     * Null before the adapter is attached and after it is detached; it is handed to the click
     * listener as is.
     */
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener;

    /*
     *1.名称超过6个字符时插入换行
     */
    public static final int MAX_SINGLE_LINE = 6;

    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ShowDeviceSearchAdapter(List<DeviceModelBean> deviceModelBeans) {
        super(null, deviceModelBeans);
    }

    public ShowDeviceSearchAdapter(IFuzzySearchRule iFuzzySearchRule, List<DeviceModelBean> deviceModelBeans) {
        super(iFuzzySearchRule, deviceModelBeans);
    }

    private String maxAutoText(String text) {
        StringBuilder stringBuilder = new StringBuilder(text);
        stringBuilder.insert(MAX_SINGLE_LINE, "\n");
        return stringBuilder.toString();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView v) {
        super.onDetachedFromRecyclerView(v);
        this.recyclerView = null;
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, final int position) {
        // The listener is rebuilt on each bind and reads the holder's adapter position at click
        // time rather than the bound position, so it reports the row's current place if items
        // moved since binding. Clicks are dropped while no listener is set.
        holder.itemView.setOnClickListener( view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(recyclerView, view, holder.getAdapterPosition());
            }
        });
        String name;
        // Reads from filterList, not the full data, so positions refer to the current search
        // results.
        String modelName = filterList.get(position).getModelInfosBean().getModelName();
        name = (modelName.length() >
                MAX_SINGLE_LINE) ? maxAutoText(modelName) : modelName;
        holder.titleView.setText(name);
        String icon = filterList.get(position).getModelInfosBean().getModelIcon();
        // Made visible on each bind, so a recycled holder always shows its icon.
        holder.iconView.setVisibility(View.VISIBLE);
        ImageUtils.getInstance().display(holder.iconView, icon,
                R.drawable.device_bg_default, R.drawable.device_bg_default);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
        //拿到布局
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_about, viewGroup, false);
        return new ItemHolder(view);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        ItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.about_text);
            iconView = (ImageView) itemView.findViewById(R.id.about_icon);
        }
    }
}
