/*
 * ListView adapter base that builds a ViewHolder for each position from getDefaultLayoutID and
 * lets the subclass fill it in convert. getView records the first holder built for each item view
 * type in holderMap. While building that first holder it sets changeLayout, so
 * ViewHolder.getHolder receives true; later calls pass false. refurbishData replaces the list and
 * ignores null.
 */
package com.veldevan.comm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 扩展 BaseAdapter 适配器
 *
 * @param <T>
 */
public abstract class ComAdapter<T> extends BaseAdapter {

    /**
     * Maps item view type to the first holder made for it; here it is read only to see whether a
     * type has been seen.
     */
    private HashMap<Integer, ViewHolder> holderMap = new HashMap<>();
    protected List<T> list;
    protected Context context;
    protected String className = this.getClass().getSimpleName();
    private boolean changeLayout = false;

    public ComAdapter(Context context, List<T> list) {
        LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    public abstract void convert(ViewHolder viewHolder, T item, int position);

    public abstract int getDefaultLayoutID(int position);

    protected void disableChangeLayout() {
        changeLayout = false;
    }

    protected void enableChangeLayout() {
        changeLayout = true;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 如果重写请调用 getViewHolder 实现item的复用
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // BaseAdapter reports view type 0 by default, so without an override only the very first
        // getView call takes this branch.
        if (this.holderMap.get(getItemViewType(position)) == null) {
            enableChangeLayout();
            viewHolder = getViewHolder(position, convertView, parent);
            this.holderMap.put(getItemViewType(position), viewHolder);
            disableChangeLayout();
        } else {
            viewHolder = getViewHolder(position, convertView, parent);
        }
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    public ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.getHolder(context, getDefaultLayoutID(position),
                convertView, parent, changeLayout);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list shows nothing.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position, not the item, when data changes.
        return position;
    }

    public void refurbishData(List<T> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

}
