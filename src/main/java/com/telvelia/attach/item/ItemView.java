/*
 * Holds one lazily built view for a menu item. setRootClickListener must supply the context first;
 * after that, obtainRootView inflates the layout from onCreateView once and wires tap reporting
 * and the enabled look. onAttach runs the subclass's onViewCreate only for the first non-null
 * root. setEnable may be called before or after inflation, because the state is kept and applied
 * again.
 */
package com.telvelia.attach.item;

import android.content.Context;
import android.view.View;

/**
 * One part of an edit menu laid over a screen: its root view is inflated from onCreateView when
 * first asked for, tapping it is reported to the root click listener, and onViewCreate fills it
 * once, when the menu first shows it.
 */
public abstract class ItemView {

    /** Told which item root was tapped. */
    public interface onRootClickListener {
        void onRootClick(View itemView);
    }

    private Context mContext;
    private onRootClickListener mOnRootClickListener;
    private View mRootView;
    private boolean mViewCreated;
    private boolean mEnable = true;

    /** The layout of the item's root view. */
    protected abstract int onCreateView();

    /** Fills the root view; runs once, when the item is first shown. */
    protected void onViewCreate(Context context, View rootView) {
    }

    /**
     * Until this runs, obtainRootView returns null, because inflation needs the context.
     */
    public void setRootClickListener(Context context, onRootClickListener listener) {
        mContext = context;
        mOnRootClickListener = listener;
    }

    /** The root view, inflated on first use; null while the item has no context yet. */
    public View obtainRootView() {
        // Inflates only once; later calls return the same view even if the context has changed.
        if (mRootView == null && mContext != null) {
            mRootView = View.inflate(mContext, onCreateView(), null);
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mEnable is read at tap time, so disabling the item after inflation stops
                    // reports at once.
                    if (mOnRootClickListener != null && mEnable) {
                        mOnRootClickListener.onRootClick(mRootView);
                    }
                }
            });
            // Applies an enable state that was set before the view existed.
            applyEnable();
        }
        return mRootView;
    }

    public View getRootView() {
        return obtainRootView();
    }

    /** Whether the item shows when the menu shows its items. */
    public boolean getSuccessVisible() {
        return true;
    }

    /**
     * Does nothing before inflation; GONE also gives up the item's space in its parent.
     */
    public void showWithCallback(boolean visible) {
        if (mRootView != null) {
            mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onAttach(Context context, View rootView) {
        // A null root does not count, so a later call with a real view still runs onViewCreate.
        if (!mViewCreated && rootView != null) {
            mViewCreated = true;
            onViewCreate(context, rootView);
        }
    }

    /** A disabled item is dimmed and its taps are not reported. */
    public void setEnable(boolean enable) {
        mEnable = enable;
        applyEnable();
    }

    private void applyEnable() {
        if (mRootView != null) {
            mRootView.setEnabled(mEnable);
            mRootView.setAlpha(mEnable ? 1f : 0.4f);
        }
    }
}
