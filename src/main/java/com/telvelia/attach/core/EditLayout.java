/*
 * FrameLayout overlay that holds registered item views and an optional fixation view. addItem
 * collects items and gives each one the click listener and Context passed at construction.
 * initAllItem then shows and attaches them on the main thread. setFixationView adds the fixation
 * view's root so it fills the layout, hands it the item list, and shows and attaches it the same
 * way.
 */
package com.telvelia.attach.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.telvelia.attach.ImiAttachUtil;
import com.telvelia.attach.item.FixationView;
import com.telvelia.attach.item.ItemView;

import java.util.ArrayList;
import java.util.List;

public class EditLayout extends FrameLayout {

    private final String TAG = EditLayout.class.getSimpleName();


    /**
     * Registered items in insertion order, with each item held at most once.
     */
    private final List<ItemView> items = new ArrayList<>();


    private FixationView mFixationView;

    private ItemView.onRootClickListener onRootClickListener;

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves this field and
     * the listener null.
     */
    private Context context;

    public EditLayout(@NonNull Context context) {
        super(context);
    }

    public EditLayout(@NonNull Context context, ItemView.onRootClickListener onRootClickListener) {
        this(context);
        this.context = context;
        this.onRootClickListener = onRootClickListener;
    }

    private void onInitItemView(ItemView itemView) {
        View itemRootView = itemView.getRootView();
        removeView(itemRootView);
        itemView.showWithCallback(itemView.getSuccessVisible());
        itemView.onAttach(context, itemRootView);
    }

    private void onInitFixationView(ItemView itemView) {
        View itemRootView = itemView.getRootView();
        removeView(itemRootView);
        // Removing and then re-adding the root makes it the last child of the layout.
        addView(itemRootView);
        itemView.showWithCallback(itemView.getSuccessVisible());
        itemView.onAttach(context, itemRootView);
    }

    private void postToMainThread() {
        //需要在主线程
        post(new Runnable() {
            @Override
            public void run() {
                showCallbackView();
            }
        });
    }

    private void showCallbackView() {
        for (ItemView itemView : items) {
            onInitItemView(itemView);
        }
    }

    public ViewGroup.LayoutParams getFixationViewLayoutParams() {
        return null;
    }


    public void addItem(ItemView itemView) {
        // An item that is already in the list is ignored, so it is neither given the listener
        // again nor added twice.
        if (!items.contains(itemView)) {
            itemView.setRootClickListener(context, onRootClickListener);
            items.add(itemView);
        }

    }

    public void initAllItem() {
        if (ImiAttachUtil.isMainThread()) {
            showCallbackView();
        } else {
            postToMainThread();
        }
    }

    public void setFixationView(FixationView fixationView) {
        this.mFixationView = fixationView;
        fixationView.setRootClickListener(context, onRootClickListener);
        final View itemRootView = fixationView.getRootView();
        // With no root view, the fixation view is stored and gets the listener, but it is neither
        // added nor attached.
        if (null == itemRootView) {
            return;
        }
        addView(itemRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The layout's own list object is passed, not a copy, so a FixationView that keeps it also
        // sees items added later.
        fixationView.onItems(items);
        onInitFixationView(fixationView);
    }


}
