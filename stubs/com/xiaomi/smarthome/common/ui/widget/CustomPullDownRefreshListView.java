/*
 * Stand-in for the smart-home UI library's pull-to-refresh list (not served): a ListView whose
 * refresh (doRefresh, or pulling down at the top) calls the listener until postRefresh ends it.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomPullDownRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;
    private float mDownY = -1;

    public CustomPullDownRefreshListView(Context context) {
        super(context);
    }

    public CustomPullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** Starts a refresh (unless one is running) and asks the listener for the data. */
    public void doRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /** The data has come: the refresh is over. */
    public void postRefresh() {
        mRefreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                if (mDownY >= 0 && atTop && ev.getY() - mDownY > getResources().getDisplayMetrics().density * 80) {
                    doRefresh();
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
