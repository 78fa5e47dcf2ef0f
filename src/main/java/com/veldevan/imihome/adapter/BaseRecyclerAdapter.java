/*
 * Adds nothing to RecyclerView.Adapter but the holder type, fixed to BaseRecyclerHolder, and a
 * click callback that receives the RecyclerView, the row's view and its position.
 */
package com.veldevan.imihome.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of this package's recycler adapters, which hold their rows in BaseRecyclerHolder; the
 * search adapters report row clicks through its OnItemClickListener.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }
}
