/*
 * Callbacks for a tap or long press on a RecyclerView item view.
 */
package com.fentaria.view.recyclerview;

import android.view.View;

public interface RecyclerClickListener {

    void onRecyclerClick(View realItemView);

    void onRecyclerLongClick(View realItemView);
}
