/*
 * RecyclerView adapter that shows SD card video entries as a thumbnail with date and time text.
 * The constructor builds image display options once and keeps the caller's list; each bind sizes
 * the thumbnail from the screen width and loads its URL asynchronously through ImageLoader. Most
 * overrides below only call the base class, so their behavior is the RecyclerView default.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.model.TimeItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Uses the raw Adapter type, so bind and attach callbacks cast to SDCardVideoViewHolder.
 */
public class SDCardVideoAdapter extends RecyclerView.Adapter {
    private static final String TAG = "SDCardVideoAdapter";
    private Context mContext;
    /**
     * Public and shared with the caller, not copied; stays null when the constructor receives
     * null, and getItemCount then reports 0.
     */
    public List<TimeItemData> mTimeItemDataList;
    private DisplayImageOptions mDisplayImageOptions;
    private DisplayMetrics displayMetrics;

    public SDCardVideoAdapter(Context mContext, List<TimeItemData> timeItemAdpterList) {
        this.mContext = mContext;
        this.displayMetrics = this.mContext.getResources().getDisplayMetrics();

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Memory and disk caching avoid reloading a thumbnail when the row is bound again.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4, halving thumbnail memory at the cost of
        // alpha.
        decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        builder.decodingOptions(decodingOptions);
        this.mDisplayImageOptions = builder.build();

        if (timeItemAdpterList != null) {
            this.mTimeItemDataList = timeItemAdpterList;
        }
    }

    @Override
    public int getItemCount() {
        if (mTimeItemDataList != null) {
            return mTimeItemDataList.size();
        } else {
            return 0;
        }

    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // RecyclerView binds only positions below getItemCount, so with a null list no bind
        // arrives here.
        if (position < mTimeItemDataList.size()) {
            SDCardVideoViewHolder mSDCardVideoViewHolder = (SDCardVideoViewHolder) viewHolder;
            RelativeLayout rlVideoItem = mSDCardVideoViewHolder.rlVideoItem;
            ImageView ivTitle = mSDCardVideoViewHolder.ivTitle;
            TextView tvDate = mSDCardVideoViewHolder.tvDate;
            TextView tvTime = mSDCardVideoViewHolder.tvTime;

            // Height of a half-width 16:9 frame in integer pixels, e.g. width 1080 gives 1080 / 2
            // = 540, 540 * 9 = 4860, 4860 / 16 = 303.
            int itemViewHeight = displayMetrics.widthPixels / 2 * 9 / 16;

            TimeItemData mTimeItemData = mTimeItemDataList.get(position);
            if (mTimeItemData != null) {
                // Entries with no timeItem leave the holder's image and text untouched.
                if (mTimeItemData.timeItem != null) {
                    String thumbUrl = mTimeItemData.timeItem.getThumbUrl();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivTitle.getLayoutParams();
                    layoutParams.height = itemViewHeight;
                    ivTitle.setLayoutParams(layoutParams);
                    // The image arrives asynchronously and is decoded to the exact view size set
                    // just above.
                    ImageLoader.getInstance().displayImage(thumbUrl,ivTitle,mDisplayImageOptions);

                    // An empty title or subTitle leaves the TextView's current text in place.
                    if (!TextUtils.isEmpty(mTimeItemData.title)) {
                        tvDate.setText(mTimeItemData.title);
                    }

                    if (!TextUtils.isEmpty(mTimeItemData.subTitle)) {
                        tvTime.setText(mTimeItemData.subTitle);
                    }

                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null root the item layout's own layout_ attributes are not applied, and
        // RecyclerView assigns default layout params.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.widget_sd_card_video_item, null);
        return new SDCardVideoViewHolder(itemView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder viewHolder) {
        return super.onFailedToRecycleView(viewHolder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        RelativeLayout rlVideoItem = ((SDCardVideoViewHolder) viewHolder).rlVideoItem;

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver adapterDataObserver) {
        super.registerAdapterDataObserver(adapterDataObserver);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver adapterDataObserver) {
        super.unregisterAdapterDataObserver(adapterDataObserver);
    }

    class SDCardVideoViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlVideoItem;
        public ImageView ivTitle;
        /**
         * All four child views are looked up once per holder, not on each bind.
         */
        public TextView tvDate;
        public TextView tvTime;

        public SDCardVideoViewHolder(View itemView) {
            super(itemView);
            rlVideoItem = (RelativeLayout) itemView.findViewById(R.id.rlVideoItem);
            ivTitle = (ImageView) itemView.findViewById(R.id.ivTitle);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }

}
