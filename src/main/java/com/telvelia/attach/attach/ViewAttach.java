/*
 * Attach strategy for any ViewGroup: it appends an EditLayout that fills the container, built with
 * the container's Context.
 */
package com.telvelia.attach.attach;

import android.view.View;
import android.view.ViewGroup;

import com.telvelia.attach.core.EditLayout;
import com.telvelia.attach.item.ItemView;

public class ViewAttach implements IAttach {

    @Override
    public EditLayout replaceView(Object attachView, ItemView.onRootClickListener onRootClickListener) {
        View view = (View) attachView;
        // equals accepts only a ViewGroup, so the object is a container here.
        ViewGroup container = (ViewGroup) view;
        EditLayout editLayout = new EditLayout(container.getContext(), onRootClickListener);
        // With no index, the layout is added as the last child, above the existing children, and
        // MATCH_PARENT on both axes makes it fill the container.
        container.addView(editLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return editLayout;
    }

    @Override
    public boolean equals(Object attachObject) {
        return attachObject instanceof ViewGroup;
    }
}
