/*
 * Wraps a recycler item view and caches its child views by id, so repeated binds avoid calling
 * findViewById each time. The setters look views up through that cache and return the holder, so
 * calls can be chained.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    private Context context;

    private SparseArray<View> views;

    /**
     * Private, so holders are only made through getRecyclerHolder.
     */
    private BaseRecyclerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Starts with room for eight ids and grows as more are looked up.
        this.views = new SparseArray<>(8);
    }

    public static BaseRecyclerHolder getRecyclerHolder(Context context, View itemView) {
        return new BaseRecyclerHolder(context, itemView);
    }

    public <T extends View> T getView(int resId) {
        // 根据资源Id从缓存集合中获取Item上的组件
        View view = views.get(resId);
        if (null == view) {
            // 如果缓存中不存在, 则需要调用findViewById()方法从布局文件中获取
            view = itemView.findViewById(resId);
            // Later requests for the same id come from the cache instead of searching the item
            // view again.
            views.put(resId, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the caller uses the result, not inside this method.
        return (T) view;
    }

    public SparseArray<View> getViews() {
        return this.views;
    }

    public BaseRecyclerHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public BaseRecyclerHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseRecyclerHolder setText(int viewId, String content) {
        TextView textView = getView(viewId);
        textView.setText(content);
        return this;
    }

    public BaseRecyclerHolder setImageByUrl(int viewId, String url) {
        return this;
    }
}
