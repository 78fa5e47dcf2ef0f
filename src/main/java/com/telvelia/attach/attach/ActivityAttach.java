/*
 * Attach strategy for Activity objects: it inserts a new EditLayout into the activity's content
 * container right after the current last child, so the layout is drawn above the existing content.
 */
package com.telvelia.attach.attach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telvelia.attach.core.EditLayout;
import com.telvelia.attach.item.ItemView;

public class ActivityAttach implements IAttach {

    @Override
    public EditLayout replaceView(Object attachView, ItemView.onRootClickListener onRootClickListener) {
        Activity activity = (Activity) attachView;
        ViewGroup container = activity.findViewById(android.R.id.content);

        // The content container becomes clickable and focusable and blocks descendant focus, so
        // its children no longer take focus.
        container.setClickable(true);
        container.setFocusable(true);
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        int count = container.getChildCount();
        View rootView = container.getChildAt(count - 1);
        rootView.setClickable(true);
        rootView.setFocusable(true);

        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        EditLayout editLayout = new EditLayout(activity, onRootClickListener);
        // Index count places the layout after the child at count - 1, and the container's own
        // layout params are reused for it.
        container.addView(editLayout, count, layoutParams);
        return editLayout;
    }

    @Override
    public boolean equals(Object attachView) {
        return attachView instanceof Activity;
    }
}
