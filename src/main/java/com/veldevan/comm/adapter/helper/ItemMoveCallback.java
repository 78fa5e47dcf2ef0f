/*
 * Lets rows be dragged up and down, and also sideways in a grid, with swiping disabled. onMove
 * asks the optional OnMoveInterface first and passes the move to the ItemMoveListener only if it
 * is allowed; the listener's answer becomes the result. A long press starts a drag only when the
 * flag says so.
 */
package com.veldevan.comm.adapter.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag (no swipe) of list rows: a move is first offered to the OnMoveInterface, which may refuse
 * it, then handed to the ItemMoveListener that reorders the data.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /** Reorders the data when a row is dragged from one position to another. */
    public interface ItemMoveListener {
        boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder currentHolder, int fromPosition, int toPosition);
    }

    /** Says whether a row may be dropped onto the target. */
    public interface OnMoveInterface {
        boolean onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);
    }

    private final ItemMoveListener mListener;
    private final boolean mDragEnabled;
    private final OnMoveInterface mOnMoveInterface;

    public ItemMoveCallback(ItemMoveListener listener, boolean dragEnabled, OnMoveInterface onMoveInterface) {
        mListener = listener;
        mDragEnabled = dragEnabled;
        mOnMoveInterface = onMoveInterface;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // GridLayoutManager extends LinearLayoutManager, so only grids get the extra left and
        // right directions.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        // The swipe directions are 0, so onSwiped is never called.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // A null OnMoveInterface allows every move.
        if (mOnMoveInterface != null && !mOnMoveInterface.onMoved(recyclerView, viewHolder, target)) {
            return false;
        }
        // mListener has no null check, so it must be given. Positions may be NO_POSITION (-1)
        // while the adapter is changing. A true result makes ItemTouchHelper treat the rows as
        // moved.
        return mListener.onItemMove(viewHolder, target, viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // When false, a drag starts only through ItemTouchHelper.startDrag.
        return mDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
