/*
 * Fixation view whose layout places the root views of its item list inside the
 * edit_horizontal_root container.
 */
package com.telvelia.attach.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvelia.attach.R;

public class BottomItemView extends FixationView {

    @Override
    protected int onCreateView() {
        return R.layout.item_bottom_edit_view;
    }

    @Override
    protected void onViewCreate(Context context, View rootView) {
        super.onViewCreate(context, rootView);
        final ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.edit_horizontal_root);
        // The list is whatever onItems last stored, or an empty list, and each item's root view is
        // added in list order.
        for (ItemView itemView : getItemViewList()) {
            viewGroup.addView(itemView.obtainRootView());
        }
    }
}
