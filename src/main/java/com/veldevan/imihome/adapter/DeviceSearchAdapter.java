/*
 * Lists device models in a fuzzy-search recycler, each row a SettingsItemView showing the model
 * name and an icon loaded from its URL. The data list and search rule go to
 * FuzzySearchBaseAdapter, whose dataList is read on bind. Row clicks go to an optional listener
 * together with the recycler the adapter is currently attached to.
 */
package com.veldevan.imihome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.fuzzy.FuzzySearchBaseAdapter;
import com.veldevan.comm.adapter.fuzzy.IFuzzySearchRule;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imihome.R;
import com.veldevan.imihome.bean.DeviceModelBean;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.List;

public class DeviceSearchAdapter extends FuzzySearchBaseAdapter<DeviceModelBean, DeviceSearchAdapter.ItemHolder> {
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener;
    /**
     * Set while attached and cleared on detach, so a click that arrives after detaching passes
     * null.
     */
    private RecyclerView recyclerView;

    public DeviceSearchAdapter(List<DeviceModelBean> data) {
        // No search rule is given; how the base adapter handles that is left to it.
        super(null, data);
    }

    public DeviceSearchAdapter(IFuzzySearchRule fuzzySearchRule, List<DeviceModelBean> data) {
        super(fuzzySearchRule, data);
    }

    /*设备列表点击的回调*/
    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_device,
                parent, false);
        return new ItemHolder(itemView);
    }
    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        // A new listener is set on each bind. It reads getAdapterPosition at click time, so the
        // position stays right if items shift after binding, and it may be
        // RecyclerView.NO_POSITION while the row is being removed.
        holder.settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped when no listener was set.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(recyclerView, v, holder.getAdapterPosition());
                }
            }
        });
        holder.settingsItem.setTitle(dataList.get(position).getModelInfosBean().getModelName());


        String iconUrl = dataList.get(position).getModelInfosBean().getModelIcon();

        // The icon view is made visible before loading, and the same default drawable is passed
        // for both drawable arguments of display.
        holder.settingsItem.getIconView().setVisibility(View.VISIBLE);
        ImageUtils.getInstance().display(holder.settingsItem.getIconView(),iconUrl,R.drawable.device_bg_default,R.drawable.device_bg_default);
    }



    static class ItemHolder extends RecyclerView.ViewHolder {
        SettingsItemView settingsItem;

        ItemHolder(View itemView) {
            super(itemView);
            // Looks up the row's SettingsItemView once per holder, so each bind only sets its
            // contents.
            settingsItem = itemView.findViewById(R.id.list_device_search);
        }
    }

}
