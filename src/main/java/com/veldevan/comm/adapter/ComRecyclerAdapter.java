/*
 * RecyclerView adapter base that inflates getItemLayoutID(viewType) into a BaseRecyclerHolder,
 * wires click and long-click listeners on each bind, then passes the item to the subclass's
 * convert. Data is held in a synchronized wrapper of the supplied list. delete and insert change
 * it and notify the shifted range. The attached RecyclerView is kept from onAttachedToRecyclerView
 * to onDetachedFromRecyclerView, and listener callbacks fire only while it is set. A long press
 * can also start a drag through an ItemTouchHelper once one is set and enabled.
 */
package com.veldevan.comm.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class ComRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    public List<T> list;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    private boolean mTouchHelperEnable = false;
    public ItemTouchHelper mItemTouchHelper;
    public Context context;
    public RecyclerView recyclerView;
    private boolean isScrolling;

    public abstract void convert(BaseRecyclerHolder holder, T t, int position, boolean isScrolling);

    public abstract int getItemLayoutID(int viewType);

    /**
     * 如果 有多 id 设置点击事件 需要 重写本方法确定 具体点击 id
     *
     * @param position
     * @return
     */
    public int getItemClickID(int position) {
        // Returning 0 binds clicks to the whole item, a positive id binds them to that child view,
        // and a negative value skips listener wiring.
        return 0;
    }

    public ComRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        if (data != null) {
            // synchronizedList wraps the caller's list without copying it, so changes made through
            // either are seen by both; a null list leaves list null and getItemCount returns 0.
            list = Collections.synchronizedList(data);
        }
    }

    public void delete(int position) {
        list.remove(position);
        notifyItemRemoved(position);
        // Listeners capture their bound position, so the items after the removed one are rebound;
        // e.g. removing position 2 from 6 items leaves 5 and refreshes positions 2 to 4.
        notifyItemRangeChanged(position, list.size() - position);
    }

    public void insert(T data, int position) {
        list.add(position, data);
        notifyItemInserted(position);
        // Inserting at 1 into 4 items gives 5 and rebinds positions 1 to 4, so their captured
        // positions shift up.
        notifyItemRangeChanged(position, list.size() - position);
    }

    public OnItemClickListener getItemClickListener() {
        return listener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return longClickListener;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * 该方法是用来绑定Item点击事件 在onBindViewHolder设置的点击事件中调用
     *
     * @param viewHolder
     * @param itemView
     * @param position
     */
    public void itemClick(BaseRecyclerHolder viewHolder, View itemView, int position) {
        if (listener != null) {
            if (viewHolder.itemView != null) {
                if (recyclerView != null) {
                    // Clicks are dropped while the adapter is not attached to a RecyclerView.
                    listener.onItemClick(recyclerView, itemView, position);
                }
            }
        }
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

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, final int position) {
        // Consulted per position, so different rows can bind clicks to different children.
        if (getItemClickID(position) >= 0) {
            final View itemView;
            if (getItemClickID(position) == 0) {
                itemView = holder.itemView;
            } else {
                itemView = holder.getView(getItemClickID(position));
            }
            // Listeners are replaced on every bind, and each captures this bind's position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(holder, v, position);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The drag starts before the long-click listener runs, and only when enabled
                    // with a helper set; both are read at press time, so toggling takes effect at
                    // once.
                    if (mTouchHelperEnable && mItemTouchHelper != null) {
                        mItemTouchHelper.startDrag(holder);
                    }
                    if (longClickListener != null && recyclerView != null) {
                        longClickListener.onItemLongClick(recyclerView, v, position);
                        // Consumes the long press; with no listener or no RecyclerView it returns
                        // false and the view's default handling continues.
                        return true;
                    }
                    return false;
                }
            });
        }
        // convert runs for every position, including those that have a negative click id.
        convert(holder, list.get(position), position,isScrolling);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the root the parent's layout params and
        // leaves attaching to RecyclerView.
        View rootView = LayoutInflater.from(context).inflate(getItemLayoutID(viewType), parent, false);
        Log.i("mRootView", "onCreateViewHolder: mRootView " + rootView);
        return BaseRecyclerHolder.getRecyclerHolder(context, rootView);
    }

    public void refurbishData(List<T> list) {
        if (list != null) {
            // The new list is wrapped and replaces the old one; a null argument is ignored and the
            // old data stays.
            this.list = Collections.synchronizedList(list);
            notifyDataSetChanged();
        }
    }

    public void setItemTouchHelper(ItemTouchHelper helper) {
        this.mItemTouchHelper = helper;
    }

    public void setItemTouchHelperEnable(boolean enable) {
        mTouchHelperEnable = enable;
    }


    /**
     * 设置点击事件
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onViewRecycled(@NonNull BaseRecyclerHolder holder) {
        super.onViewRecycled(holder);
        Log.d("onViewRecycled", "onViewRecycled: " + holder.toString());
    }

    /**
     * item点击事件监听
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
    }

    /**
     * item长按点击事件监听
     */
    public interface OnItemLongClickListener {
        /**
         * The adapter ignores this result and returns true once the listener has run.
         */
        boolean onItemLongClick(RecyclerView parent, View v, int position);
    }
}
