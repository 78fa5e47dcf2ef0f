/*
 * Filters against the full source list on Filter's worker thread and shows the result on the main
 * thread. The source list is kept as given, so later changes to it are seen by the next filter
 * call. The shown list is swapped in whole and every row is then redrawn. Subclasses bind rows
 * from dataList.
 */
package com.veldevan.comm.adapter.fuzzy;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that can be narrowed by a typed keyword: getFilter() keeps the items whose keys the
 * rule accepts (all items for an empty keyword) in dataList, which the list shows.
 */
public abstract class FuzzySearchBaseAdapter<T extends IFuzzySearchItem, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements Filterable {

    private final IFuzzySearchRule mFuzzySearchRule;
    private final List<T> mSourceList;
    /**
     * The items now shown: all of them, or those matching the last keyword. Subclasses read it
     * as dataList, mDataList or filterList; the three always hold the same list.
     */
    protected List<T> dataList;
    protected List<T> mDataList;
    protected List<T> filterList;
    private Filter mFilter;

    /** A null rule means the default rule (substring of the key, or of the initials). */
    public FuzzySearchBaseAdapter(IFuzzySearchRule rule, List<T> data) {
        mFuzzySearchRule = rule != null ? rule : new DefaultFuzzySearchRule();
        // The given list is not copied; null becomes an empty list, so filtering never meets null.
        mSourceList = data != null ? data : new ArrayList<T>();
        setShownList(mSourceList);
    }

    private void setShownList(List<T> shown) {
        dataList = shown;
        mDataList = shown;
        filterList = shown;
    }

    public List<T> getDataList() {
        return dataList;
    }

    /** All items, whatever the last keyword hid. */
    public List<T> getBackDataList() {
        return mSourceList;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            // Made once and reused; Filter runs performFiltering off the main thread and
            // publishResults on it.
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence keyword) {
                    List<T> matched;
                    if (TextUtils.isEmpty(keyword)) {
                        // An empty or null keyword shows the source list itself, not a copy.
                        matched = mSourceList;
                    } else {
                        matched = new ArrayList<>();
                        for (T item : mSourceList) {
                            // For example, with a rule that accepts keys containing the keyword,
                            // "room" over "Bedroom", "Living room" and "Porch" keeps the first
                            // two, in source order.
                            if (mFuzzySearchRule.accept(keyword, item.getSourceKey(), item.getFuzzyKey())) {
                                matched.add(item);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence keyword, FilterResults results) {
                    // All three shown-list fields are reset together, then every row is rebound.
                    setShownList((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
