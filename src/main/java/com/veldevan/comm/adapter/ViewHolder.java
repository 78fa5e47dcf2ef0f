/*
 * Inflates a row layout and caches its child views by id for reuse across getView style calls.
 * getHolder returns the holder stored in the convert view's tag unless there is no view or
 * isScroll is set, in which case it inflates a fresh one. The setters look views up through the
 * cache and return the holder so calls can be chained.
 */
package com.veldevan.comm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * holder of the view
 */
public class ViewHolder {
    /**
     * One cache per holder, keyed by view id.
     */
    private SparseArray<View> mViews;
    private View mConvertView;

    private ViewHolder(Context context, int layoutId, ViewGroup parent) {
        mViews = new SparseArray<>();
        // Passing false uses the parent only for layout params; the caller adds the view.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        //setTag
        mConvertView.setTag(this);
    }

    public static ViewHolder getHolder(Context context, int layoutId, View convertView, ViewGroup parent, boolean isScroll) {
        if (convertView == null || isScroll) {
            return new ViewHolder(context, layoutId, parent);
        } else {
            // The tag must have been set by this class, or the cast fails.
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * The first view registered under an id wins; later calls return the cached view and ignore
     * the argument.
     */
    public <T extends View> T getDiyView(int id, View view) {
        View diyView = mViews.get(id);
        if (diyView == null) {
            mViews.put(id, view);
            diyView = view;
        }
        return (T) diyView;
    }

    public <T extends View> T getItemView(int rId) {
        View v = mViews.get(rId);
        if (null == v) {
            // When the id is not found, null is cached and the next call searches again.
            v = mConvertView.findViewById(rId);
            mViews.put(rId, v);
        }
        return (T) v;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        // The view under viewId must be an ImageView, otherwise the assignment throws
        // ClassCastException.
        ImageView iv = getItemView(viewId);
        iv.setImageBitmap(bm);
        return this;
    }


    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getItemView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public ViewHolder setTextView(int viewId, String text) {
        TextView tv = getItemView(viewId);
        tv.setText(text);
        return this;
    }
}
