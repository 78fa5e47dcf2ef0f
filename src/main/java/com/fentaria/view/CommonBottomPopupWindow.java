/*
 * Builds a popup sheet that can hold a title, content text, an input box, a list of choices and
 * positive/negative buttons. The constructor inflates the layout and prepares a CustomPopWindow
 * builder. Chained setters either store values for later or change the views at once. build() must
 * come after the storing setters: it applies the title, content, button labels, button orientation
 * and item list to the views, then creates the popup. Item and button taps flow through
 * OnItemSelectListener, and whether the popup closes depends on mDismissInternal, the listener and
 * which buttons exist.
 */
package com.fentaria.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleableRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaria.view.base.IMIInputBoxWithClear;
import com.fentaria.view.wheelview.CustomPopWindow;
import com.xiaomi.common.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonBottomPopupWindow implements View.OnClickListener {

  /**
   * Holds the size, focus, outside-touch and animation settings until build() calls create().
   */
  private final CustomPopWindow.PopupWindowBuilder mPopupWindowBuilder;
  /**
   * Null until build(), so dismiss() before build() does nothing.
   */
  private CustomPopWindow mCustomPopWindow;
  private final Activity mContext;
  private final View mInflate;
  private final View mViewRoot;
  private final TextView mTitleView;
  private final Button mBtnPositive;
  private final Button mBtnNegative;
  private final Button mBtnPositive2;
  private final Button mBtnNegative2;
  private final RecyclerView mImiDialogRv;
  /**
   * Null means no list is shown, because build() makes an adapter only when this is set.
   */
  private List<ItemBean> mItemList;
  private final View mLlBtnWrap;
  private final IMIInputBoxWithClear mInputBox;
  private final TextView mTvContent;
  private final View mLlBtnWrapHorizontal;
  private String mTitle;
  private CharSequence mContentText;
  private String mPositive;
  private String mNegative;
  private ItemAdapter mDialogAdapter;
  private OnItemSelectListener mOnItemSelectListener;
  /**
   * When true, item and button taps close the popup. When false, the popup stays open unless there
   * is no listener or, for item taps, no buttons.
   */
  private boolean mDismissInternal = true;
  /**
   * Index of the last tapped item, or -1 when nothing has been tapped; the positive button reports
   * the item at this index.
   */
  private int selectPosition = -1;
  /**
   * Chooses which of the two button rows build() shows and which buttons the getters return.
   */
  private boolean horizontal = false;

  public CommonBottomPopupWindow(Activity context) {
    mContext = context;

    mInflate = LayoutInflater.from(mContext).inflate(R.layout.imi_dialog_common_bottom, null);
    mViewRoot = mInflate.findViewById(R.id.view_root);
    mTitleView = mInflate.findViewById(R.id.title);
    mBtnPositive = mInflate.findViewById(R.id.btn_positive);
    mBtnNegative = mInflate.findViewById(R.id.btn_negative);
    mBtnPositive2 = mInflate.findViewById(R.id.btn_positive_2);
    mBtnNegative2 = mInflate.findViewById(R.id.btn_negative_2);
    mImiDialogRv = mInflate.findViewById(R.id.imi_dialog_rv);
    mLlBtnWrap = mInflate.findViewById(R.id.ll_btn_wrap);
    mInputBox = mInflate.findViewById(R.id.input_box);
    mLlBtnWrapHorizontal = mInflate.findViewById(R.id.ll_btn_wrap_horizontal);
    mTvContent = mInflate.findViewById(R.id.tv_content);

    mImiDialogRv.setLayoutManager(new LinearLayoutManager(mContext));

    mInputBox.setShowClearBtn(true);

    // Full-width, content-high popup that takes focus and closes on outside touches;
    // getPopupWindowBuilder() lets callers change these settings before build().
    mPopupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(context)
        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        .setFocusable(true)
        .setOutsideTouchable(true)
        .setBGAlpha(0.8f)
        .setView(mInflate)
        .setAnimationStyle(R.style.picker_view_slide_anim);
  }

  /**
   * Attaches straight to the input's EditText, so it works whether it is called before or after
   * build().
   */
  public CommonBottomPopupWindow addTextChangedListener(TextWatcher watcher) {
    mInputBox.getEditText().addTextChangedListener(watcher);
    return this;
  }

  public CustomPopWindow build() {
    // An empty or null title hides the title view.
    if (TextUtils.isEmpty(mTitle)) {
      mTitleView.setVisibility(View.GONE);
    } else {
      mTitleView.setText(mTitle);
      mTitleView.setVisibility(View.VISIBLE);
    }

    if (TextUtils.isEmpty(mContentText)) {
      mTvContent.setVisibility(View.GONE);
    } else {
      mTvContent.setText(mContentText);
      mTvContent.setVisibility(View.VISIBLE);
      // Makes link spans inside the content text clickable.
      mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Both the vertical and horizontal copies of each button get the label and this listener, and
    // the orientation block below shows only one row.
    if (TextUtils.isEmpty(mPositive)) {
      mBtnPositive.setVisibility(View.GONE);
      mBtnPositive2.setVisibility(View.GONE);
    } else {
      mBtnPositive.setText(mPositive);
      mBtnPositive.setVisibility(View.VISIBLE);
      mBtnPositive.setOnClickListener(this);

      mBtnPositive2.setText(mPositive);
      mBtnPositive2.setVisibility(View.VISIBLE);
      mBtnPositive2.setOnClickListener(this);

    }
    if (TextUtils.isEmpty(mNegative)) {
      mBtnNegative.setVisibility(View.GONE);
      mBtnNegative2.setVisibility(View.GONE);
    } else {
      mBtnNegative.setText(mNegative);
      mBtnNegative.setVisibility(View.VISIBLE);
      mBtnNegative.setOnClickListener(this);

      mBtnNegative2.setText(mNegative);
      mBtnNegative2.setVisibility(View.VISIBLE);
      mBtnNegative2.setOnClickListener(this);
    }
    if (horizontal) {
      mLlBtnWrap.setVisibility(View.GONE);
      mLlBtnWrapHorizontal.setVisibility(View.VISIBLE);
    } else {
      mLlBtnWrap.setVisibility(View.VISIBLE);
      mLlBtnWrapHorizontal.setVisibility(View.GONE);
    }

    // Each build() creates a fresh adapter around mItemList and wires its taps to the select
    // listener.
    if (mItemList != null) {
      mDialogAdapter = new ItemAdapter(mContext, mItemList);
      mDialogAdapter.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          // Stored so that a later positive tap can report this item.
          selectPosition = position;
          if (mOnItemSelectListener != null) {
            mOnItemSelectListener
                .onItemSelect(position, mDialogAdapter.mList.get(position));
          }
          // With no buttons there is nothing to confirm with, so a tap closes the popup even when
          // mDismissInternal is false.
          if (mDismissInternal
              || (TextUtils.isEmpty(mPositive) && TextUtils.isEmpty(mNegative))) {
            dismiss();
          }
        }
      });
      mImiDialogRv.setAdapter(mDialogAdapter);
    }

    // Each build() creates a new popup, and dismiss() acts on the latest one.
    mCustomPopWindow = mPopupWindowBuilder.create();

    return mCustomPopWindow;
  }

  public void dismiss() {
    if (mCustomPopWindow != null) {
      mCustomPopWindow.dissmiss();
    }
  }

  public CommonBottomPopupWindow dismissInternal(boolean isDismiss) {
    mDismissInternal = isDismiss;
    return this;
  }

  public IMIInputBoxWithClear getInputBox() {
    return mInputBox;
  }

  /**
   * Returns the button in the row that build() shows, so call setBtnHorizontal() first if the
   * horizontal row is wanted.
   */
  public Button getNegativeButton() {
    if (horizontal) {
      return mBtnNegative2;
    } else {
      return mBtnNegative;
    }
  }

  public CustomPopWindow.PopupWindowBuilder getPopupWindowBuilder() {
    return mPopupWindowBuilder;
  }

  public Button getPositiveButton() {
    if (horizontal) {
      return mBtnPositive2;
    } else {
      return mBtnPositive;
    }
  }

  @Override
  public void onClick(View v) {
    if (v == mBtnPositive || v == mBtnPositive2) {
      if (mOnItemSelectListener != null) {
        // This check also covers a popup with no item list: selectPosition then stays -1 and
        // mDialogAdapter is never read. With three items and index 1 tapped, item 1 is passed;
        // otherwise null is passed.
        if (selectPosition >= 0 && selectPosition < mDialogAdapter.mList.size()) {
          mOnItemSelectListener.onPositiveSelect(mDialogAdapter.mList.get(selectPosition));
        } else {
          mOnItemSelectListener.onPositiveSelect(null);
        }
      }
      // Without a listener nothing else would close the popup, so it closes even when
      // mDismissInternal is false.
      if (mDismissInternal || mOnItemSelectListener == null) {
        dismiss();
      }
    } else if (v == mBtnNegative || v == mBtnNegative2) {
      if (mOnItemSelectListener != null) {
        mOnItemSelectListener.onNegativeSelect();
      }
      if (mDismissInternal || mOnItemSelectListener == null) {
        dismiss();
      }
    }
  }

  /**
   * Only affects popups built after this call, because the builder is read in build().
   */
  public CommonBottomPopupWindow setAnimationStyle(@StyleableRes int animationStyle) {
    mPopupWindowBuilder.setAnimationStyle(animationStyle);
    return this;
  }

  public CommonBottomPopupWindow setBackground(@DrawableRes int res) {
    mViewRoot.setBackgroundResource(res);
    return this;
  }

  public CommonBottomPopupWindow setBtnHorizontal() {
    horizontal = true;
    return this;
  }

  public CommonBottomPopupWindow setContentText(CharSequence contentText) {
    mContentText = contentText;
    return this;
  }

  public CommonBottomPopupWindow setInputHint(String inputHint) {
    mInputBox.setInputHint(inputHint);
    return this;
  }

  /**
   * Replaces every existing filter on the EditText with a single length limit; for example, 20
   * stops input past 20 characters.
   */
  public CommonBottomPopupWindow setInputMaxSize(int maxSize) {
    mInputBox.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});
    return this;
  }

  public CommonBottomPopupWindow setItemSelectListener(
      OnItemSelectListener onItemSelectListener) {
    mOnItemSelectListener = onItemSelectListener;
    return this;
  }

  public CommonBottomPopupWindow setItems(List<ItemBean> itemList) {
    mItemList = itemList;
    return this;
  }

  /**
   * Each string becomes an item's key with a null value, so selection callbacks see the strings
   * through ItemBean.key.
   */
  public CommonBottomPopupWindow setItems(String[] items) {
    List<ItemBean> list = new ArrayList<>();
    for (int i = 0; i < items.length; i++) {
      list.add(new ItemBean(items[i], null));
    }
    mItemList = list;
    return this;
  }

  public CommonBottomPopupWindow setMargin(int left, int top, int right, int bottom) {
    mInflate.setPadding(left, top, right, bottom);
    return this;
  }

  public CommonBottomPopupWindow setNegative(String negative) {
    mNegative = negative;
    return this;
  }

  public CommonBottomPopupWindow setPositive(String positive) {
    this.mPositive = positive;
    return this;
  }

  public CommonBottomPopupWindow setTitle(String title) {
    this.mTitle = title;
    return this;
  }

  /**
   * Takes effect immediately; build() does not touch the input box's visibility.
   */
  public CommonBottomPopupWindow showInput(boolean isShow) {
    mInputBox.setVisibility(isShow ? View.VISIBLE : View.GONE);
    return this;
  }

  /**
   * List entry: key is the displayed row text, and value is a payload handed back through the
   * select callbacks. The bean can only be serialized if the value is itself serializable.
   */
  public static class ItemBean<T> implements Serializable {

    public String key;
    public T value;

    public ItemBean() {

    }

    public ItemBean(String key, T value) {
      this.key = key;
      this.value = value;
    }
  }

  private class ItemHolder extends RecyclerView.ViewHolder {

    private final View mItemRoot;
    private final TextView mTvContent;

    public ItemHolder(@NonNull View itemView) {
      super(itemView);
      mItemRoot = itemView.findViewById(R.id.item_root);
      mTvContent = itemView.findViewById(R.id.tv_content);
    }
  }

  public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

    private Context mContext;
    private List<ItemBean> mList;
    private OnItemClickListener mOnItemClickListener;

    public ItemAdapter(Context context, List<ItemBean> list) {
      this.mContext = context;
      this.mList = list;
    }

    @Override
    public int getItemCount() {
      return mList.size();
    }

    /**
     * Ignores null. Otherwise it swaps in the new list, wrapped for synchronized access, and
     * redraws all rows, so later selection lookups read this list instead of the one given to
     * setItems.
     */
    public void refurbishData(List<ItemBean> list) {
      if (list != null) {
        mList = Collections.synchronizedList(list);
        notifyDataSetChanged();
      }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
      mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, final int position) {
      holder.mTvContent.setText(mList.get(position).key);
      // The listener keeps the bind-time position and hands it to the popup's item handler, which
      // indexes mList with it.
      holder.mItemRoot.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, position);
          }
        }
      });
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.imi_dialog_bottom_item, parent, false);
      return new ItemHolder(view);
    }
  }

  public interface OnItemClickListener {

    void onItemClick(View v, int position);
  }

  /**
   * onItemSelect fires on each item tap, onPositiveSelect receives the last tapped item or null,
   * and onNegativeSelect fires on the negative button.
   */
  public interface OnItemSelectListener {

    void onItemSelect(int position, ItemBean item);

    void onNegativeSelect();

    void onPositiveSelect(ItemBean item);
  }
}
