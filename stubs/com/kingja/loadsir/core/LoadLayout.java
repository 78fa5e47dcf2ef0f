// Stand-in for LoadSir (com.kingja.loadsir): the frame that takes the target view's place and
// shows either the target (success) or one state's view.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.List;

public class LoadLayout extends FrameLayout {
    private final View successView;
    private final List<Callback> callbacks;
    private final Callback.OnReloadListener listener;
    private Callback current;

    LoadLayout(Context context, View successView, List<Callback> callbacks, Callback.OnReloadListener listener) {
        super(context);
        this.successView = successView;
        this.callbacks = callbacks;
        this.listener = listener;
        addView(successView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void showSuccess() {
        detachCurrent();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != successView) {
                removeViewAt(i);
            }
        }
        successView.setVisibility(VISIBLE);
    }

    void showCallback(Class<? extends Callback> type) {
        Callback callback = find(type);
        if (callback == null) {
            throw new IllegalArgumentException("no such callback registered: " + type);
        }
        detachCurrent();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != successView) {
                removeViewAt(i);
            }
        }
        View view = callback.getRootView(getContext(), this, listener);
        // Targets share this view here, so moving it may leave another target's frame blank.
        if (view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        successView.setVisibility(INVISIBLE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        current = callback;
        callback.onAttach(getContext(), view);
    }

    private void detachCurrent() {
        if (current != null) {
            current.onDetach();
            current = null;
        }
    }

    private Callback find(Class<? extends Callback> type) {
        for (Callback callback : callbacks) {
            if (callback.getClass() == type) {
                return callback;
            }
        }
        return null;
    }
}
