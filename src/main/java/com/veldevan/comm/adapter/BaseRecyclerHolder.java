/*
 * RecyclerView holder that caches child views by id in a SparseArray, so a found view is looked up
 * with findViewById only once. It offers chained setters for text and images. It also forwards
 * setActive and deactivate to an optional ListItem set through setListItem, which lets visibility
 * events reach item-specific logic. Instances are created through getRecyclerHolder.
 */
package com.veldevan.comm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.visibility.items.ListItem;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder implements ListItem {

    private Context context;// 上下文对象

   
    //避免反复因findById耗时 使用缓存view
    private SparseArray<View> views;

    private ListItem mListItem;

    private BaseRecyclerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Initial capacity of 8; the array grows when more ids are cached.
        this.views = new SparseArray<View>(8);
    }

    public static BaseRecyclerHolder getRecyclerHolder(Context context, View itemView) {
        return new BaseRecyclerHolder(context, itemView);
    }

    private void notifyDeactivate(View view, int position) {
        // With no ListItem attached, visibility events are dropped.
        if (mListItem != null) {
            mListItem.deactivate(view, position);
        }
    }

    private void notifySetActive(View view, int position) {
        if (mListItem != null) {
            mListItem.setActive(view, position);
        }
    }

    @Override
    public void deactivate(View view, int position) {
        notifyDeactivate(view, position);
    }

    /**
     * @param diyView 需要替换的view  注：对于diyView的大小最好设置成固定值 也就是计算好的值 使用math.parent反复计算有可能会导致问题 使用SpannableString
     */
    public <T extends View> T getDiyView(int viewid, View diyView) {
        View view = views.get(viewid);
        // diyView is stored only on the first call for an id; later calls return the first cached
        // view and ignore the argument.
        if (view == null) {
            views.put(viewid, diyView);
            return (T) diyView;
        }
        return (T) view;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // findViewById returns null when the layout lacks the id; a stored null reads back as
            // missing, so the search repeats on the next call.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return (T) view;
    }

    public SparseArray<View> getViews() {
        return views;
    }

    @Override
    public void setActive(View view, int position) {
        notifySetActive(view, position);
    }

    /**
     * 设置ImageView的Bitmap
     */
    public BaseRecyclerHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        // Returning this lets setters chain, e.g. holder.setText(a, s).setImageResource(b, r).
        return this;
    }

    /**
     * 设置ImageView本地图片
     */
    public BaseRecyclerHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public void setListItem(ListItem item) {
        this.mListItem = item;
    }

    /**
     * 设置TextView的值
     */
    public BaseRecyclerHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置TextView的值
     */
    public BaseRecyclerHolder setText(int viewId, int resId) {
        TextView view = getView(viewId);
        view.setText(resId);
        return this;
    }
}
