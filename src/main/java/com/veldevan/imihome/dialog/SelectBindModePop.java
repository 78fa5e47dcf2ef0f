/*
 * Shows a list of labelled choices in a popup window and hands the chosen item back to the caller.
 * The constructor inflates the caller's layout, which must contain a RecyclerView with id
 * imi_dialog_rv. It fills that list through ImiDialogAdapter and prepares a PopupWindowBuilder,
 * and create() then builds the actual window. Tapping a row passes that row's ItemBean to the
 * OnItemSelectListener, if one is set, and dismisses the window. For that reason create() must
 * have run before any row can be tapped. ItemBean pairs the shown label with the value handed
 * back.
 */
package com.veldevan.imihome.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imihome.R;
import com.fentaria.view.wheelview.CustomPopWindow;

import java.util.Collections;
import java.util.List;

public class SelectBindModePop<T> {

    private final CustomPopWindow.PopupWindowBuilder mPopupWindowBuilder;
    /**
     * Holds the rows; its list is read by position when a row is tapped.
     */
    private final ImiDialogAdapter mDialogAdapter;
    private OnItemSelectListener<T> mOnItemSelectListener;
    /**
     * Null until create() runs; the row click handler dismisses through it.
     */
    private CustomPopWindow mCustomPopWindow;

    /**
     * @param activity           activity
     * @param datas              datas
     * @param layout             layout
     */
    public SelectBindModePop(Activity activity, List<ItemBean<T>> datas, int layout) {

        LayoutInflater mInflater = LayoutInflater.from(activity);

        View rootView = mInflater.inflate(layout, null);

        RecyclerView mRecyclerView = rootView
                .findViewById(R.id.imi_dialog_rv);

        //init recycler view
        LinearLayoutManager manager = new LinearLayoutManager(activity) {
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        mDialogAdapter = new ImiDialogAdapter(activity, datas);
        mRecyclerView.setAdapter(mDialogAdapter);

        mPopupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(activity);
        // Wrap-content size, with focus and outside touches enabled. getBuilder() exposes this
        // builder for further settings before create().
        mPopupWindowBuilder.size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setView(rootView);
        mDialogAdapter.setOnItemClickListener((recyclerView, view, position) -> {
            if (mOnItemSelectListener != null) {
                // The item is read from the adapter's current list, so after refurbishData a
                // position refers to the new data.
                mOnItemSelectListener.onItemSelect(mDialogAdapter.list.get(position));
            }
            // Dismisses after every tap, whether or not a listener is set.
            mCustomPopWindow.dissmiss();
        });

    }

    /**
     * Each call builds a new window from the builder and replaces mCustomPopWindow, which the
     * click handler then dismisses.
     */
    public CustomPopWindow create() {
        mCustomPopWindow = mPopupWindowBuilder.create();
        return mCustomPopWindow;
    }

    public CustomPopWindow.PopupWindowBuilder getBuilder() {
        return mPopupWindowBuilder;
    }

    /**
     * Returns this for chaining, and can be called before or after create().
     */
    public SelectBindModePop<T> setOnItemSelectListener(OnItemSelectListener<T> onItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener;
        return this;
    }

    public static class ItemBean<T> {
        /**
         * 选项
         */
        public String key;

        /**
         * 回调的结果
         */
        public T value;

        public ItemBean(String key, T value) {
            this.key = key;
            this.value = value;
        }
    }

    public interface OnItemSelectListener<T> {
        void onItemSelect(ItemBean<T> item);
    }

    /**
     * Binds each ItemBean's key into tv_content of imi_dialog_item. Its own onClick does nothing;
     * row taps go through the listener set in the constructor.
     */
    public class ImiDialogAdapter extends ComRecyclerAdapter<ItemBean<T>> implements View.OnClickListener {
        public ImiDialogAdapter(Context context, List<ItemBean<T>> datas) {
            super(context, datas);
        }

        @Override
        public int getItemClickID(int position) {
            return R.id.item_root;
        }

        @Override
        public void refurbishData(List<ItemBean<T>> list) {
            // A null list is ignored and the current rows are kept. Otherwise the given list is
            // wrapped rather than copied, so later changes to it appear after the next notify.
            if (list != null) {
                this.list = Collections.synchronizedList(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public void convert(BaseRecyclerHolder holder, ItemBean<T> t, int position, boolean isScrolling) {
            TextView textView = (TextView) holder.getView(R.id.tv_content);
            textView.setText(t.key);
        }

        @Override
        public int getItemLayoutID(int position) {
            return R.layout.imi_dialog_item;
        }

        @Override
        public void onClick(View v) {
        }
    }

}
