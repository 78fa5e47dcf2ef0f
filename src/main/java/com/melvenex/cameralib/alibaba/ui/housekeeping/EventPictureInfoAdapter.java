/*
 * Feeds a RecyclerView with event pictures followed by exactly one footer row, and supports an
 * optional multi-select mode. Selection lives in a boolean array indexed like the data list, which
 * setData rebuilds. Toggling, select-all, clear-all and mode changes report the selected count to
 * the quantity listener. Row clicks and long clicks pass the clicked view to the
 * RecyclerClickListener, which must work out the position itself.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.imagerequest.ImageUtils;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.ui.base.IQuantityChangeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EventPictureInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Controls whether bindView shows the checkbox. setMultiSelectMode and setSelectMode are the
     * only ways to change it.
     */
    private boolean mIsMultiSelectMode;
    private List<EventPictureInfo> mData = new ArrayList<>();
    /**
     * Null until setData is called. selectToggle and isSelected read its length without a null
     * check, so setData must run before them.
     */
    private boolean[] mSelectMap;
    private IQuantityChangeListener mQuantityChangeListener;
    private RecyclerClickListener mListener;
    /**
     * Added to the data size in getItemCount, which gives the single footer row.
     */
    private static final int FOOT_COUNT = 1;
    private static final int TYPE_FOOTER = 1002;

    /**
     * Keeps only the click listener. The context is not stored.
     */
    public EventPictureInfoAdapter(Context context, RecyclerClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Out-of-range positions count as unselected. For example, with 3 items the footer at position
     * 3 returns false.
     */
    private boolean isSelected(int pos) {
        if (pos >= 0 && pos < mSelectMap.length) {
            return mSelectMap[pos];
        }
        return false;
    }

    /**
     * Sets the flag first and then clears the selection when leaving multi-select, with a full
     * redraw. unSelectAll also reports the new count of 0.
     */
    public void setMultiSelectMode(boolean isMultiSelectMode) {
        if (mIsMultiSelectMode != isMultiSelectMode) {
            mIsMultiSelectMode = isMultiSelectMode;
            if (!isMultiSelectMode) {
                //返回非多选则清空
                unSelectAll();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setMultiSelectMode, this clears the selection before flipping the flag and then
     * reports the count again. Leaving multi-select therefore notifies the quantity listener
     * twice, both times with 0.
     */
    public void setSelectMode(boolean isMultiSelectMode) {
        if (mIsMultiSelectMode != isMultiSelectMode) {
            if (!isMultiSelectMode) {
                //返回非多选则清空
                unSelectAll();
            }
            mIsMultiSelectMode = isMultiSelectMode;
            notifyDataSetChanged();

            notifyQuantityChange(getSelectCount());
        }
    }

    private void notifyQuantityChange(int selectQuantity) {
        if (mQuantityChangeListener != null) {
            mQuantityChangeListener.onQuantityChange(selectQuantity);
        }
    }

    /**
     * Stores the given list itself and starts a fresh, all-false selection of the same size. It
     * does not notify the RecyclerView, so the caller must refresh.
     */
    public void setData(List<EventPictureInfo> data) {
        mData = data;
        mSelectMap = new boolean[data.size()];
    }

    /**
     * Drops the click listener. Both click handlers check for null, so clicks after this call do
     * nothing.
     */
    public void destroyDisplayImageOptions() {
        mListener = null;
    }

    private void selectItemDate(int position) {
        selectToggle(position);
        notifyDataSetChanged();
    }

    /**
     * 设置某个item选中状态的反转
     */
    public void selectToggle(int pos) {
        // Out-of-range positions are ignored. Nothing is redrawn and no count is reported here.
        if (pos >= 0 && pos < mSelectMap.length) {
            mSelectMap[pos] = !mSelectMap[pos];
        }
    }

    /**
     * Toggles and reports the new count but does not redraw, so the caller must refresh the row.
     */
    public void selectToggleChange(int pos) {
        selectToggle(pos);
        notifyQuantityChange(getSelectCount());
    }

    /**
     * 获取选择的item数量
     */
    public int getSelectCount() {
        // Returns 0 before setData. Otherwise it counts the true entries, for example 2 for the
        // array {true, false, true}.
        if (mSelectMap != null) {
            int n = 0;
            for (int i = 0; i < mSelectMap.length; i++) {
                if (mSelectMap[i]) {
                    n++;
                }
            }
            return n;
        }
        return 0;
    }

    /**
     * Redraws and reports the count even when mSelectMap is null, in which case the count is 0.
     */
    public void selectAll() {
        if (mSelectMap != null)
            Arrays.fill(mSelectMap, true);
        notifyDataSetChanged();
        notifyQuantityChange(getSelectCount());
    }

    public void unSelectAll() {
        if (mSelectMap != null)
            Arrays.fill(mSelectMap, false);
        notifyDataSetChanged();
        notifyQuantityChange(getSelectCount());
    }

    public int getContentSize() {
        return mData.size();
    }

    /**
     * Returns null for the footer position and for any index outside the data.
     */
    public EventPictureInfo getItem(int pos) {
        if (pos >= 0 && pos < mData.size()) {
            return mData.get(pos);
        } else {
            return null;
        }
    }

    public List<EventPictureInfo> getData() {
        return mData;
    }

    /**
     * 获取选中的项
     */

    public ArrayList<EventPictureInfo> getSelectItems() {
        // Walks indexes valid in both the data and the map, keeping their original order. If data
        // has 5 items but the map only 3, only the first 3 are checked.
        ArrayList<EventPictureInfo> items = new ArrayList<EventPictureInfo>();
        for (int i = 0; i < mData.size(); i++) {
            if (i >= mSelectMap.length) {
                break;
            }
            if (mSelectMap[i]) {
                items.add(mData.get(i));
            }
        }
        return items;
    }

    public void setQuantityChangeListener(IQuantityChangeListener quantityChangeListener) {
        mQuantityChangeListener = quantityChangeListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getContentSize()) {
            return TYPE_FOOTER;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the data size. For example, 4 pictures give 5 rows, with the footer
        // at position 4.
        return mData.size() + FOOT_COUNT;
    }

    public boolean isFoot(int position) {
        return position >= getContentSize();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_footer, viewGroup, false);
            return new FootHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.housekeeping_item, viewGroup, false);
            return new AlbumViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows get no binding. Only picture rows are filled.
        if (!(viewHolder instanceof FootHolder) && viewHolder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) viewHolder).bindView(position);
        }
    }


    private String createTitleTime(long time) {
        // Formats epoch milliseconds as hour, minute and second in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(time);
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView checkView;
        private ImageView videoImg;
        private ImageView typeImg;
        private TextView timeView;
        private TextView testEventName;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.photo_time);
            testEventName = (TextView) itemView.findViewById(R.id.test_event_type_name);
            imageView = (ImageView) itemView.findViewById(R.id.housekeeping_photo);
            checkView = (ImageView) itemView.findViewById(R.id.checkbox);
            videoImg = (ImageView) itemView.findViewById(R.id.is_video);
            typeImg = (ImageView) itemView.findViewById(R.id.photo_type);

            // Returning true consumes the long press, so no click is delivered after it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onRecyclerLongClick(v);
                    }
                    return true;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRecyclerClick(v);
                    }
                }
            });
        }

        void bindView(int pos) {
            // Reads mData at pos directly, so pos must be a content position. onBindViewHolder
            // only calls this for picture rows.
            EventPictureInfo item = mData.get(pos);
            // Maps eventType 1, 3, 11, 10 and 12 to their own icons. Every other value falls back
            // to the same icon as type 1.
            if (item.eventType == 1) {
                typeImg.setImageResource(R.drawable.pic_move);
            } else if (item.eventType == 3) {
                typeImg.setImageResource(R.drawable.pic_person);
            } else if (item.eventType == 11) {
                typeImg.setImageResource(R.drawable.pic_crying);
            } else if (item.eventType == 10) {
                typeImg.setImageResource(R.drawable.pic_loud);
            } else if (item.eventType == 12) {
                typeImg.setImageResource(R.drawable.pic_nobody);
            } else {
                typeImg.setImageResource(R.drawable.pic_move);
            }

            testEventName.setText(item.eventTypeName);//for test
            testEventName.setVisibility(View.GONE);
            // Drops the first ten characters of the time, so pictureTime must be non-null and at
            // least ten characters long.
            timeView.setText(item.pictureTime.substring(10));
            // fileName must be non-null. An empty name hides the video marker, and any other value
            // shows it.
            if (item.fileName.isEmpty())
                videoImg.setVisibility(View.GONE);
            else
                videoImg.setVisibility(View.VISIBLE);

            Ilog.d("EventPictureInfoAdapter", "bindView:" + item.thumbUrl);
            ImageUtils.getInstance().display(imageView, item.thumbUrl, R.drawable.comm_default_image, R.drawable.comm_default_image);

            // The checkbox is shown only in multi-select mode, and its icon reflects isSelected
            // for this row.
            if (mIsMultiSelectMode) {
                checkView.setVisibility(View.VISIBLE);
                if (isSelected(pos)) {
                    checkView.setImageResource(R.drawable.icon_select_s);
                } else {
                    checkView.setImageResource(R.drawable.icon_select);
                }
            } else {
                checkView.setVisibility(View.GONE);
            }
        }
    }

    private class FootHolder extends RecyclerView.ViewHolder {
        public FootHolder(View itemView) {
            super(itemView);
        }
    }
}
