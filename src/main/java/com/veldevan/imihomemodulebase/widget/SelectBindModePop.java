/*
 * Builds a popup that lists labelled items in a vertical RecyclerView and reports the picked item
 * to a listener before closing itself. The constructor inflates the given layout, fills its list
 * from the supplied items and prepares a builder sized to wrap its content, focusable and closable
 * by outside touches. create() then turns the builder into the window. The click handler looks the
 * item up by position in the adapter's current list, so data swapped in through refurbishData is
 * what gets reported.
 */
package com.veldevan.imihomemodulebase.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.independent.R;
import com.fentaria.view.wheelview.CustomPopWindow;
import com.fentaria.view.wheelview.CustomPopWindow.PopupWindowBuilder;

import java.util.Collections;
import java.util.List;

public class SelectBindModePop<T> {

    private final ImiDialogAdapter   mDialogAdapter;
    private       CustomPopWindow    mCustomPopWindow;
    private       OnItemSelectListener<T> mOnItemSelectListener;
    private final PopupWindowBuilder mPopupWindowBuilder;

    public SelectBindModePop(Activity context, List<ItemBean<T>> list,@LayoutRes int layoutRes) {
        // The given layout must contain a RecyclerView with id imi_dialog_rv, or the lookup below
        // finds nothing to set up.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        //处理popWindow 显示内容
        RecyclerView lv_group = view.findViewById(R.id.imi_dialog_rv);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context) {
        };
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);

        lv_group.setLayoutManager(layoutManager);
        mDialogAdapter = new ImiDialogAdapter(context, list);
        lv_group.setAdapter(mDialogAdapter);

        mPopupWindowBuilder = new PopupWindowBuilder(context);
        mPopupWindowBuilder.size(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setView(view);

        // create() must run before any item is clicked, because this handler dismisses the window
        // that create() stores. The listener is read at click time, so one set after construction
        // still takes effect, and a null listener just closes the popup.
        mDialogAdapter.setOnItemClickListener((itemView, viewType, position) -> {
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onItemSelect(mDialogAdapter.list.get(position));
            }
            mCustomPopWindow.dissmiss();
        });

    }

    public CustomPopWindow create() {
        mCustomPopWindow = mPopupWindowBuilder.create();
        return mCustomPopWindow;
    }

    /**
     * Exposed so callers can change builder settings before calling create().
     */
    public PopupWindowBuilder getBuilder() {
        return mPopupWindowBuilder;
    }

    public SelectBindModePop<T> setOnItemSelectListener(OnItemSelectListener<T> onItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener;
        return this;
    }

    /**
     * item点击具体解决方案 接口
     *
     * @param <T>
     */
    public interface OnItemSelectListener<T> {
        void onItemSelect(ItemBean<T> position);
    }


    public class ImiDialogAdapter extends ComRecyclerAdapter<ItemBean<T>>
            implements View.OnClickListener {

        public ImiDialogAdapter(Context context, List<ItemBean<T>> list) {
            super(context, list);
        }

        @Override
        public int getItemLayoutID(int viewType) {
            return R.layout.imi_dialog_item;
        }

        @Override
        public int getItemClickID(int position) {
            return R.id.item_root;
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void refurbishData(List<ItemBean<T>> data) {
            if (data != null) {
                // A null list is ignored and the current items stay shown; otherwise the given
                // list is wrapped so access through the adapter's list is synchronized on the
                // wrapper.
                this.list = Collections.synchronizedList(data);
                this.notifyDataSetChanged();
            }
        }

        /**
         * Only the key is displayed; the value travels unchanged to the listener inside the same
         * ItemBean.
         */
        @Override
        public void convert(BaseRecyclerHolder holder, ItemBean<T> item, int position,
                            boolean isScrolling) {
            ((TextView) holder.getView(R.id.tv_content)).setText(item.key);
        }
    }

    /**
     * Pairs a display label with the value handed back on selection; neither field is checked for
     * null.
     */
    public static class ItemBean<T> {
        public String key;
        public T      value;

        public ItemBean(String key, T value) {
            this.key = key;
            this.value = value;
        }
    }

}
