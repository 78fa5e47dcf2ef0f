/*
 * Top-bar fixation view: it pads its root so the content sits below the status bar, and it
 * forwards clicks on its select-all and cancel icons to a TopClickCallback. Its onItems does
 * nothing, so its item list stays the empty list inherited from FixationView.
 */
package com.telvelia.attach.item;

import android.content.Context;
import android.view.View;

import com.telvelia.attach.R;
import com.telvelia.attach.StatusBarUtils;

import java.util.List;

public class TopItemView extends FixationView {

    private TopClickCallback mTopClickCallback;


    private boolean mSelectAll = false;

    /**
     * The callback must be non-null before either icon is clicked, because both click handlers
     * call it directly.
     */
    public TopItemView(TopClickCallback topClickCallback) {
        mTopClickCallback = topClickCallback;
    }

    /**
     * Rounds to the nearest pixel: 14 dp at density 2.75 gives 38.5 + 0.5 = 39.0, which truncates
     * to 39.
     */
    protected int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    protected int onCreateView() {
        return R.layout.item_top_edit_view;
    }

    @Override
    protected void onViewCreate(Context context, View rootView) {
        super.onViewCreate(context, rootView);

        int statusBarHeight = StatusBarUtils.getStatusHeight(context);
        // Top padding is the status bar height plus 11 dp; with a 72 px status bar at density 3
        // that is 72 + 33 = 105 px. The sides get 14 dp each and the bottom gets 11 dp.
        rootView.setPadding(dip2px(context, 14), statusBarHeight + dip2px(context, 11), dip2px(context, 14), dip2px(context, 11));

        rootView.findViewById(R.id.iv_edit_select_all_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler always passes true, so this bar never reports a deselect through
                // onSelectAll.
                mTopClickCallback.onSelectAll(true);
            }
        });

        rootView.findViewById(R.id.iv_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopClickCallback.onCancel();
            }
        });
    }

    @Override
    public void onItems(List<ItemView> itemViews) {

    }

    public interface TopClickCallback {
        void onSelectAll(boolean selectAll);
        void onCancel();
    }


}
