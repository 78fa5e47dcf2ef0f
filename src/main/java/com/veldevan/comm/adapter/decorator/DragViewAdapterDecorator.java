/*
 * Adds drag reordering to a ComRecyclerAdapter. attachToRecyclerView builds an ItemMoveCallback
 * that calls back into this object, wraps it in an ItemTouchHelper on the RecyclerView and hands
 * that helper to the adapter. During a drag onItemMove reorders the adapter's list in place and
 * reports the move. getItemTouchHelper returns null until attachToRecyclerView has run.
 */
package com.veldevan.comm.adapter.decorator;

import android.util.Log;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.adapter.helper.ItemMoveCallback;

import java.util.Collections;

/**
 * 可拖拽的RecyclerView
 */
public class DragViewAdapterDecorator implements ItemMoveCallback.ItemMoveListener {
    private static final String TAG = "DragViewAdapterDecorator";
    /**
     * Its public list is reordered in place by onItemMove.
     */
    private final ComRecyclerAdapter<?> mAdapter;

    public DragViewAdapterDecorator(ComRecyclerAdapter<?> adapter) {
        mAdapter = adapter;
        mDelay = 200;
    }

    public DragViewAdapterDecorator(ComRecyclerAdapter<?> adapter, long delay) {
        mAdapter = adapter;
        mDelay = delay;
    }

    /*
     * 单击事件
     */
    private ComRecyclerAdapter.OnItemClickListener mItemClickListener;

    private ItemTouchHelper mItemTouchHelper;

    /**
     * 延时,默认200
     */
    private long mDelay;


    /**
     * Passes false and a null move interface to the full overload.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView, false, null);
    }

    public ItemTouchHelper getItemTouchHelper() {
        return mItemTouchHelper;
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder currentHolder,int fromPosition, int toPosition) {
        Log.d(TAG, "onItemMove itemView " + " fromPosition: " + fromPosition + "toPosition  " + toPosition);

        // Adjacent swaps shift one item across the range: from 0 to 2, [A,B,C,D] becomes
        // [B,C,A,D], where one swap would give [C,B,A,D].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mAdapter.list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mAdapter.list, i, i - 1);
            }
        }
        // A single move notification matches the one shifted item; returning true accepts the
        // move.
        mAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    public void setItemClickListener(ComRecyclerAdapter.OnItemClickListener listener) {
        mItemClickListener = listener;
    }


    /*
     ** 将拖拽回调绑定到RecyclerView
     */
    public void attachToRecyclerView(RecyclerView recyclerView, boolean dragEnabled, ItemMoveCallback.OnMoveInterface onMoveInterface) {
        // Each call makes a new helper and replaces the stored one and the adapter's.
        ItemMoveCallback callback = new ItemMoveCallback(this, dragEnabled, onMoveInterface);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        //调用setItemTouchHelper方法将ItemTouchHelper传入Adapter中。
        mAdapter.setItemTouchHelper(mItemTouchHelper);
    }


}
