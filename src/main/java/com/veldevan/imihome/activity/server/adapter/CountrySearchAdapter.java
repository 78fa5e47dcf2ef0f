/*
 * Binds a filterable list of countries into RecyclerView rows and tracks which one is current.
 * Each row shows the area name, followed by "(+code)" when showCode is true, and highlights the
 * current country with a title color and an icon. Selecting a row marks only that bean as current
 * through setCountry, rebinds all rows and then calls onItemClickListener. A plain row click goes
 * to the separate itemClickListener with the adapter position. The attached RecyclerView is kept
 * from onAttachedToRecyclerView, since binding sizes the icon with its context and both listeners
 * receive it.
 */
package com.veldevan.imihome.activity.server.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.adapter.fuzzy.FuzzySearchBaseAdapter;
import com.veldevan.comm.adapter.fuzzy.IFuzzySearchRule;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.server.CountryModelBean;
import com.veldevan.imihome.adapter.BaseRecyclerAdapter;
import com.veldevan.third_base.model.ILIotCountry;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemViewV2;

import java.util.List;

public class CountrySearchAdapter extends FuzzySearchBaseAdapter<CountryModelBean, CountrySearchAdapter.ItemHolder> {

    /**
     * Called after a row is selected through the select listener; itemClickListener below gets the
     * plain clicks.
     */
    public BaseRecyclerAdapter.OnItemClickListener onItemClickListener;
    /**
     * Stays true unless the two-argument list constructor passes false; the search-rule
     * constructor keeps this default.
     */
    private boolean showCode = true;
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener;
    private CountryModelBean toggleBean;

    /**
     * No search rule is given, so null goes to the base adapter.
     */
    public CountrySearchAdapter(List<CountryModelBean> list) {
        super(null, list);
    }

    public CountrySearchAdapter(List<CountryModelBean> list, boolean showCode) {
        super(null, list);
        this.showCode = showCode;
    }

    public CountrySearchAdapter(IFuzzySearchRule iFuzzySearchRule, List<CountryModelBean> list) {
        super(iFuzzySearchRule, list);
    }

    private void notifyItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(recyclerView, itemView, position);
        }
    }

    /**
     * Held between attach and detach. onBindViewHolder reads its context and passes it to both
     * listeners.
     */
    private RecyclerView recyclerView;

    /**
     * Compares by identity: only the very same bean object becomes current and every other bean in
     * getBackDataList is cleared, so at most one is current.
     */
    private void setCountry(CountryModelBean countryModelBean) {
        for (CountryModelBean bean : getBackDataList()) {
            bean.setCurrent(bean == countryModelBean);
        }
    }

    /**
     * Scans getDataList, not the list setCountry writes, and returns the first current bean, or
     * null when no bean in that list is current.
     */
    public CountryModelBean getToggle() {
        for (CountryModelBean bean : getDataList()) {
            if (bean.isCurrent()) {
                return bean;
            }
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }


    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * This sets onItemClickListener, which fires on selection, while setItemClickListener sets the
     * plain-click listener.
     */
    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.settingsItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // getAdapterPosition is read at click time, so the index follows later moves
                    // of the row.
                    itemClickListener.onItemClick(recyclerView, v, holder.getAdapterPosition());

                }
            }
        });

        holder.settingsItemView.setOnSelectedListener(new SettingsItemViewV2.OnSelectedListener() {
            @Override
            public void onCheckedChanged(View v, boolean isChecked) {
                // Uses the position captured at bind time. The bean is marked current first, then
                // notifyDataSetChanged rebinds every row with the new flags, and only then is the
                // listener told.
                toggleBean = mDataList.get(position);
                setCountry(toggleBean);
                notifyDataSetChanged();
                notifyItemClick(recyclerView, v, position);

            }
        });

        ILIotCountry appCountry = mDataList.get(position).getAppCountry();
        // The checkbox is hidden on every row; the current row is shown by title color and icon
        // instead.
        holder.settingsItemView.getSelectCheckBox().setVisibility(View.GONE);
        Log.d("TAG", "onBindViewHolder: mDataList.get(position).isCurrent() " + mDataList.get(position).isCurrent() + " position " + position);
        if (mDataList.get(position).isCurrent()) {
            holder.settingsItemView.setSelect(true);
            holder.settingsItemView.setTitleColor(BaseApplication.getAppContext().getResources()
                    .getColor(R.color.new_main_color));
            holder.settingsItemView.setICon(R.drawable.icon_right_togle);
        } else {
            holder.settingsItemView.setTitleColor(BaseApplication.getAppContext().getResources()
                    .getColor(R.color.settings_title_text_color_v2));
            holder.settingsItemView.setSelect(false);
            holder.settingsItemView.getIconView().setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams layoutParams = holder.settingsItemView.getIconView().getLayoutParams();
        // Both sides of the icon are set to 20dp, converted to pixels with the attached
        // RecyclerView's context.
        layoutParams.width = DisplayUtils.dip2px(recyclerView.getContext(), 20f);
        layoutParams.height = DisplayUtils.dip2px(recyclerView.getContext(), 20f);
        if (showCode) {
            // For example, an area named France with code 33 gives the title "France(+33)".
            holder.settingsItemView.setTitle(appCountry.getAreaName()
                    .concat("(+" + appCountry.getCode() + ")"));
        } else {
            // Without codes, the title is the area name alone.
            holder.settingsItemView.setTitle(appCountry.getAreaName().concat(""));

        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_country, parent, false);
        return new ItemHolder(inflate);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        SettingsItemViewV2 settingsItemView;

        ItemHolder(View itemView) {
            super(itemView);
            // Each row hides its divider line.
            settingsItemView = itemView.findViewById(R.id.list_country_search);
            settingsItemView.seLineViewVisibility(View.GONE);
        }
    }

}
