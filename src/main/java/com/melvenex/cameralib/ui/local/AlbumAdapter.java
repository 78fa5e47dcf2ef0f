/*
 * Backs a RecyclerView that lists local media under date title rows, followed by one footer row,
 * and tracks multi-selection in a boolean array parallel to the data list. setData replaces the
 * list and resets that array, so it must run before the toggle and title-sync methods, which index
 * the array directly. Content rows pass clicks and long presses to the RecyclerClickListener.
 * Title rows carry a checkbox that selects or clears their whole date group. Selection changes
 * reach the IQuantityChangeListener as a count that skips title rows.
 */
package com.melvenex.cameralib.ui.local;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.imagerequest.ImageUtils;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.ui.base.IQuantityChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One extra row is always appended after the data rows for the footer.
     */
    private static final int FOOT_COUNT = 1;
    /**
     * View type for the footer, distinct from the LocalFileData item types 0 and 1 so
     * getItemViewType can return all three.
     */
    private static final int TYPE_FOOTER = 1002;
    private RecyclerClickListener mListener;
    private List<LocalFileData> mData = new ArrayList<LocalFileData>();
    private boolean mIsMultiSelectMode;
    /**
     * One flag per data index, sized to the data list when setData runs; title rows have entries
     * too, which hold their group checkbox state. Null until setData is first called.
     */
    private boolean mSelectMap[];

    private IQuantityChangeListener mQuantityChangeListener;

    public AlbumAdapter(Context context, RecyclerClickListener listener) {
        mListener = listener;
    }

    /**
     * Turning multi-select off clears every flag; the mode flag is set first, so the redraw from
     * unSelectAll already hides the check icons.
     */
    public void setMultiSelectMode(boolean isMultiSelectMode) {
        if (mIsMultiSelectMode != isMultiSelectMode) {
            mIsMultiSelectMode = isMultiSelectMode;
            if (!mIsMultiSelectMode) {
                unSelectAll();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setMultiSelectMode, this also reports the selected count after switching, so a
     * listener hears the count when the mode is turned on and unSelectAll is not run.
     */
    public void setSelectMode(boolean isSelectMode) {
        if (mIsMultiSelectMode != isSelectMode) {
            if (!isSelectMode) {
                unSelectAll();
            }
            mIsMultiSelectMode = isSelectMode;
            notifyDataSetChanged();
            notifyQuantityChange(getSelectCount());
        }
    }

    /**
     * Drops the click listener; the holders' click handlers check for null, so later taps are
     * ignored.
     */
    public void destroyDisplayImageOptions() {
        mListener = null;
    }

    public int getContentSize() {
        return mData.size();
    }

    /**
     * Positions at or past the data size are the footer, since getItemCount adds FOOT_COUNT.
     */
    public boolean isFoot(int position) {
        return position >= getContentSize();
    }

    public List<LocalFileData> getData() {
        return mData;
    }

    /**
     * The new selection array starts all false, and no notify call is made here.
     */
    public void setData(List<LocalFileData> data) {
        mData = data;
        mSelectMap = new boolean[data.size()];
    }

    /**
     * Title rows are marked too, so every group checkbox draws checked, while getSelectCount still
     * counts only non-title rows.
     */
    public void selectAll() {
        if (mSelectMap != null) {
            Arrays.fill(mSelectMap, true);
        }
        notifyDataSetChanged();
        notifyQuantityChange(getSelectCount());
    }

    public void unSelectAll() {
        if (mSelectMap != null) {
            Arrays.fill(mSelectMap, false);
        }
        notifyDataSetChanged();
        notifyQuantityChange(getSelectCount());
    }

    /**
     * Out-of-range positions, such as the footer, are ignored; mSelectMap must already exist,
     * because its length is read without a null check.
     */
    public void selectToggle(int position) {
        if (position >= 0 && position < mSelectMap.length) {
            mSelectMap[position] = !mSelectMap[position];
        }
    }

    /**
     * Sets rather than flips the flag, so a group checkbox can force all its items to one state.
     */
    public void selectToggle(int position,boolean isChecked) {
        if (position >= 0 && position < mSelectMap.length) {
            mSelectMap[position] = isChecked;
        }
    }

    /**
     * Flips one row and reports the new count; the row itself is not redrawn here.
     */
    public void selectToggleChange(int position) {
        selectToggle(position);
        notifyQuantityChange(getSelectCount());
    }

    /**
     * Title rows are skipped: a group of one title and three items, all flagged, gives 3, not 4.
     */
    public int getSelectCount() {
        int count = 0;
        if (mSelectMap != null) {
            for (int i = 0; i < mSelectMap.length; i++) {
                if (getItem(i).itemType != LocalFileData.ITEM_TYPE_TITLE && mSelectMap[i]) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts rows of the given type, walking the length of the selection array rather than the
     * data list.
     */
    public int getItemCount(int itemType) {
        int count = 0;
        if (mSelectMap != null) {
            for (int i = 0; i < mSelectMap.length; i++) {
                if (getItem(i).itemType == itemType) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Stops at the shorter of the data list and the selection array, and returns only content
     * rows, so checked title rows never appear.
     */
    public ArrayList<LocalFileData> getSelectItems() {
        ArrayList<LocalFileData> selectList = new ArrayList<>();
        for (int i=0;i<mData.size();i++) {
            if (i >= mSelectMap.length) {
                break;
            }
            if (mSelectMap[i]) {
                LocalFileData item = mData.get(i);
                if (item.itemType == LocalFileData.ITEM_TYPE_CONTENT) {
                    selectList.add(item);
                }
            }
        }
        return selectList;
    }

    /**
     * Returns false outside the array, which covers the footer position.
     */
    private boolean isSelected(int position) {
        if (position < 0 || position >= mSelectMap.length) {
            return false;
        }
        return mSelectMap[position];
    }

    public void setQuantityChangeListener(IQuantityChangeListener listener) {
        this.mQuantityChangeListener = listener;
    }

    private void notifyQuantityChange(int count) {
        if (mQuantityChangeListener != null) {
            mQuantityChangeListener.onQuantityChange(count);
        }
    }

    /**
     * Data rows return their own itemType (0 content, 1 title); the last, extra position gets
     * TYPE_FOOTER.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= mData.size()) {
            //footer view
            return TYPE_FOOTER;
        }
        return getItem(position).itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than content or footer falls through to the date-title layout.
        if (viewType == LocalFileData.ITEM_TYPE_CONTENT) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.album_item, parent, false);
            return new AlbumViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.recyclerview_footer, parent, false);
            return new FootHolder(view);
        } else {
            //title
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_date_title, parent, false);
            return new AlbumTitleViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer needs no binding; content and title holders read the row at this position.
        if (holder instanceof AlbumTitleViewHolder) {
            ((AlbumTitleViewHolder)holder).bindView(position);
        } else if (holder instanceof FootHolder) {
            //nothing
        } else {
            ((AlbumViewHolder)holder).bindView(position);
        }
    }

    private class FootHolder extends RecyclerView.ViewHolder {
        public FootHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // With an empty list this is 1, so the footer row still shows.
        return mData.size() + FOOT_COUNT;
    }

    /**
     * Returns null outside the data range, for example at the footer position.
     */
    public LocalFileData getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private ImageView imageView;
        private ImageView checkView;
        private View videoImg;

        public AlbumViewHolder(View root) {
            super(root);
            timeView = root.findViewById(R.id.title);
            imageView = root.findViewById(R.id.thumb);
            checkView = root.findViewById(R.id.checkbox);
            videoImg = root.findViewById(R.id.album_video);

            // Listeners are attached once per holder and receive the clicked view, not a position;
            // a long press always reports itself as consumed.
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mListener != null) {
                        mListener.onRecyclerLongClick(view);
                    }
                    return true;
                }
            });

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onRecyclerClick(view);
                    }
                }
            });
        }

        /**
         * Shows the video badge for video files and loads the thumbnail by path, with the default
         * image as both placeholder and error image. The check icon appears only in multi-select
         * mode and reflects the stored flag.
         */
        void bindView(int position) {
            LocalFileData timeItem = mData.get(position);

            if (timeItem.item.isVideo) {
                videoImg.setVisibility(View.VISIBLE);
            } else {
                videoImg.setVisibility(View.GONE);
            }

            Log.d("timeItem.item.path", "bindView: " + timeItem.item.path);
            ImageUtils.getInstance().display(imageView, timeItem.item.path, R.drawable.comm_default_image, R.drawable.comm_default_image);
            if (mIsMultiSelectMode) {
                checkView.setVisibility(View.VISIBLE);
                if (isSelected(position)) {
                    checkView.setImageResource(R.drawable.icon_select_s);
                } else {
                    checkView.setImageResource(R.drawable.icon_select);
                }
            } else {
                checkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flips the row at position and flips, rather than sets, each content row whose dateTitle
     * matches it.
     */
    private void selectItemDate(int position) {
        selectToggle(position);
        for (int i=0;i<mData.size();i++) {
            LocalFileData data = mData.get(i);
            if (data.itemType == LocalFileData.ITEM_TYPE_CONTENT
                    && data.dateTitle.equals(mData.get(position).dateTitle)) {
                selectToggle(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Flips the title row's own flag, which then equals isChecked when the box was bound from that
     * flag. Then it forces each content row with the same dateTitle to isSelect and redraws
     * everything.
     */
    private void selectItemDate(int position, boolean isSelect) {
        selectToggle(position);
        for (int i=0;i<mData.size();i++) {
            LocalFileData data = mData.get(i);
            if (data.itemType == LocalFileData.ITEM_TYPE_CONTENT
                    && data.dateTitle.equals(mData.get(position).dateTitle)) {
                selectToggle(i, isSelect);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * After a content row changes, this sets its group's title flag, found through titlePosition.
     * Example: items 1 and 2 sit under title 0 and only 1 is selected; the loop meets 2 unselected
     * and sets flag 0 false. Once 2 is selected too, the loop finds none and sets it true. Only
     * the title row is redrawn.
     */
    public void updateTitleItemToggle(int position) {
        if (position >= 0 && position < mSelectMap.length) {
            int positionTitle = mData.get(position).titlePosition;
            for (int i=0;i<mData.size();i++) {
                LocalFileData data = mData.get(i);
                if (data.itemType == LocalFileData.ITEM_TYPE_CONTENT
                        && data.titlePosition == mData.get(position).titlePosition
                    && !mSelectMap[i]) {
                    mSelectMap[positionTitle] = false;
                    notifyItemChanged(positionTitle);
                    return;
                }
            }
            mSelectMap[positionTitle] = true;
            notifyItemChanged(positionTitle);
        }
    }

    class AlbumTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTimeView;
        private CheckBox mSelectAll;

        public AlbumTitleViewHolder(View root) {
            super(root);
            mTimeView = root.findViewById(R.id.list_title_txt);
            mSelectAll = root.findViewById(R.id.select_all_btn);
        }

        /**
         * The box is set from the stored flag before the new listener is attached. On a recycled
         * holder that setChecked can still fire the previous row's listener, and the isPressed
         * test keeps such programmatic changes from altering selection.
         */
        void bindView(final int position) {
            LocalFileData timeItem = getItem(position);
            mTimeView.setText(timeItem.dateTitle);
            mSelectAll.setChecked(isSelected(position));
            mSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        selectItemDate(position,isChecked);
                        notifyQuantityChange(getSelectCount());
                    }
                }
            });
            // The group checkbox shows only in multi-select mode, matching the content rows' check
            // icons.
            if (mIsMultiSelectMode) {
                mSelectAll.setVisibility(View.VISIBLE);
            } else {
                mSelectAll.setVisibility(View.GONE);
            }
        }
    }
}
