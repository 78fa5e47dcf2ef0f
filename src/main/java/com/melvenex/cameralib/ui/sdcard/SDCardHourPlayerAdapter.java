/*
 * RecyclerView adapter that shows TimeItemData rows with a thumbnail, a title, a permanent-save
 * icon, one highlighted row and, in multi-select mode, a checkbox per row. setData installs the
 * list and creates mSelectedFlags, a boolean array kept index-parallel to it, so setData must run
 * before getSelectCount, getSelectItems, selectToggle or a bind, which index that array without a
 * null check. Clicks and long presses go to the RecyclerClickListener with the item view, whose
 * tag holds that row's TimeItemData. The single highlight (selectedPos) and the multi-select flags
 * are independent states, and each setter calls notifyDataSetChanged so bound rows redraw, except
 * selectToggle.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.imagerequest.ImageUtils;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.model.TimeItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SDCardHourPlayerAdapter extends RecyclerView.Adapter<SDCardHourPlayerAdapter.SDCardHourViewHolder> {
    private RecyclerClickListener mListener;
    private DisplayImageOptions mOptions;
    private Context mContext;

    public boolean mIsMultiSelectMode; // 是否是多选模式
    /**
     * One flag per entry of mData at the same index; setData replaces it with an all-false array
     * of the new size.
     */
    boolean[] mSelectedFlags; // 多选的时候，记录哪些被选中了

    /**
     * Index of the single highlighted row, or -1 when none; it is not cleared by setData or by the
     * multi-select methods.
     */
    public int selectedPos = -1;

    class SDCardHourViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;// 时间
        private ImageView ivForeverStoreIcon; //永久保存标示
        private ImageView imageView;
        private ImageView checkView;
        public ImageView ivSelected;

        public SDCardHourViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.thumb);
            timeView = (TextView) itemView.findViewById(R.id.title);
            checkView = (ImageView) itemView.findViewById(R.id.checkbox);
            ivForeverStoreIcon = (ImageView) itemView.findViewById(R.id.ivForeverStoreIcon);
            ivSelected = (ImageView) itemView.findViewById(R.id.ivSelected);
            // The view passed on carries the TimeItemData set as its tag in bindView, so the
            // listener can find the row without a position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onRecyclerClick(v);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != mListener) {
                        mListener.onRecyclerLongClick(v);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for it.
                    return true;
                }
            });
        }

        public void bindView(int position) {
            TimeItemData timeItemData = mData.get(position);
            // The tag is reset on every bind because holders are reused for other positions.
            itemView.setTag(timeItemData);
            // A null URL is passed when the row has no timeItem, so the default image is shown.
            ImageUtils.getInstance().display(imageView,
                    timeItemData.timeItem == null ? null : timeItemData.timeItem.getThumbUrl(),
                    R.drawable.comm_default_image,
                    R.drawable.comm_default_image);
            timeView.setText(timeItemData.title);
            // Any nonzero isSaveFile counts as saved; a row without a timeItem counts as not
            // saved.
            boolean isSaveFile = timeItemData.timeItem == null ? false : (timeItemData.timeItem.isSaveFile == 0 ? false : true);
            // Visibility is changed only when the row has a timeItem and the inflated layout
            // contains the icon.
            if (null != timeItemData.timeItem && ivForeverStoreIcon != null) {
                if (isSaveFile) {
                    ivForeverStoreIcon.setVisibility(View.VISIBLE);
                } else {
                    ivForeverStoreIcon.setVisibility(View.GONE);
                }
            }
            if (selectedPos == position) {
                ivSelected.setVisibility(View.VISIBLE);
            } else {
                ivSelected.setVisibility(View.GONE);
            }
            // The checkbox shows the filled icon when the row's flag is true, and is hidden
            // outside multi-select mode.
            if (mIsMultiSelectMode) {
                checkView.setVisibility(View.VISIBLE);
                if (isSelected(position)) {
                    checkView.setImageResource(R.drawable.icon_select_s);
                } else
                    checkView.setImageResource(R.drawable.icon_select);
            } else
                checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Positions outside the flag array read as not selected.
     */
    private boolean isSelected(int position) {
        if (position >= 0 && position < mSelectedFlags.length)
            return mSelectedFlags[position];
        return false;
    }

    private List<TimeItemData> mData = new ArrayList<>();

    public SDCardHourPlayerAdapter(Context context,
                                   RecyclerClickListener listener) {
        this.mListener = listener;
        this.mContext = context;
    }

    /**
     * Drops the listener, so clicks after this call are ignored.
     */
    public void destroyDisplayImageOptions() {
        this.mOptions = null;
        this.mListener = null;
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public TimeItemData getData(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public int getSelectCount() {
        int selfCount = 0;
        for (int i = 0; i < mSelectedFlags.length; i++) {
            if (mSelectedFlags[i])
                selfCount++;
        }
        return selfCount;
    }

    /**
     * Walks only indices present in both mData and the flags; an entry is added as its timeItem,
     * which is null for a row without one.
     */
    public ArrayList<TimeItem> getSelectItems() {
        ArrayList<TimeItem> items = new ArrayList<TimeItem>();
        for (int i = 0; i < mData.size(); i++) {
            if (i >= mSelectedFlags.length)
                break;
            if (mSelectedFlags[i])
                items.add(mData.get(i).timeItem);
        }
        return items;
    }

    public void selectAll() {
        if (mSelectedFlags != null) {
            Arrays.fill(mSelectedFlags, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter; the caller must refresh the row for the checkbox to change.
     */
    public void selectToggle(int position) {
        if (position >= 0 && position < mSelectedFlags.length) {
            mSelectedFlags[position] = !mSelectedFlags[position];
        }
    }

    /**
     * Keeps the caller's list reference and starts with nothing checked, e.g. five items give five
     * false flags.
     */
    public void setData(List<TimeItemData> data) {
        mData = data;
        mSelectedFlags = new boolean[mData.size()];
        notifyDataSetChanged();
    }

    /**
     * Has no effect when the mode is unchanged; leaving multi-select mode also clears every flag.
     */
    public void setMultiSelectMode(boolean isMulti) {
        if (mIsMultiSelectMode != isMulti) {
            mIsMultiSelectMode = isMulti;
            if (!mIsMultiSelectMode) {
                unSelectAll();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Same outcome as setMultiSelectMode, except the flags are cleared before the mode field
     * changes.
     */
    public void setSelectMode(boolean mode) {
        if (mIsMultiSelectMode != mode) {
            if (!mode)
                unSelectAll();
            mIsMultiSelectMode = mode;
            notifyDataSetChanged();
        }
    }

    /**
     * Any position outside the list, such as -1, clears the highlight.
     */
    public void setSelected(int pos) {
        if (pos >= 0 && pos < mData.size()) {
            selectedPos = pos;
        } else {
            selectedPos = -1;
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        if (mSelectedFlags != null) {
            Arrays.fill(mSelectedFlags, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SDCardHourViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public SDCardHourViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // Inflating against the parent without attaching lets the row use the parent's layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdcard_hour_item, parent, false);
        return new SDCardHourViewHolder(view);
    }
}
