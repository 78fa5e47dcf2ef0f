/*
 * Binds each AudioBean to an item_feedback_audio row in a RecyclerView, showing an add-image or
 * add-video placeholder or a thumbnail of an attached image or video. convert hides the thumbnail
 * container and delete button first, then switches on mAudioType. Only types 2 and 3 reveal the
 * thumbnail, and the delete button becomes visible and clickable only when the adapter was built
 * with showDelete true. Image thumbnails go through the shared ImageUtils loader, while video
 * frames are loaded with Glide.
 */
package com.veldevan.imifeedbackmodule.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imifeedbackmodule.R;
import com.veldevan.imifeedbackmodule.net.bean.AudioBean;

import java.util.List;

public class FeedbackAudioAdapter extends ComRecyclerAdapter<AudioBean> implements View.OnClickListener {
    private ItemClickCallback mItemClickCallback;
    private Context mContext;
    /**
     * Set at construction; when false, media rows never show the delete button, so the grid is
     * read-only.
     */
    private boolean showDelete;

    /**
     * Returns the backing list field itself, not a copy, so edits to it reach the adapter on the
     * next notify.
     */
    public List<AudioBean> getDate() {
        return this.list;
    }

    public interface ItemClickCallback {
        void itemDelete(int index);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_feedback_audio;
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.mItemClickCallback = itemClickCallback;
    }

    public FeedbackAudioAdapter(Context context, List<AudioBean> dates, boolean showDelete) {
        super(context, dates);
        this.mContext = context;
        this.showDelete = showDelete;
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, AudioBean item, final int position, boolean isScrolling) {

        final View rlItemAudio = holder.getView(R.id.rl_item_audio);
        final View deleteView = holder.getView(R.id.iv_delete);
        final View ivIconVideo = holder.getView(R.id.iv_icon_video);
        final ImageView ivAddDefault = holder.getView(R.id.iv_add_default);
        final ImageView ivFeedBack = holder.getView(R.id.iv_feed_back);
        // Rows are recycled, so visibility and clickability are reset on every bind; otherwise a
        // placeholder row could keep a thumbnail or delete button left over from a media row bound
        // earlier.
        rlItemAudio.setVisibility(View.INVISIBLE);
        deleteView.setVisibility(View.INVISIBLE);
        deleteView.setClickable(false);
        // 0: add-image placeholder, 1: add-video placeholder, 2: image, 3: video
        if (item.mAudioType == 0) {
            ivAddDefault.setImageResource(R.drawable.imi_feedback_add_image);
        } else if (item.mAudioType == 1) {
            ivAddDefault.setImageResource(R.drawable.imi_feedback_add_video);
        } else {
            if (showDelete) {
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setClickable(true);
            }
            rlItemAudio.setVisibility(View.VISIBLE);
            ivIconVideo.setVisibility(item.mAudioType == 3 ? View.VISIBLE : View.GONE);
            // The listener captures the position at bind time and passes it to itemClick, and it
            // is replaced on each bind so the captured position stays current.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(holder, deleteView, position);
                }
            });

            if (item.mAudioType == 2) {
                ImageUtils.getInstance().display(ivFeedBack, item.path);
            } else if (item.mAudioType == 3) {
                // Glide decodes a frame from the video path and center-crops it into ivFeedBack.
                Glide.with(context)
                        .load(item.path)
                        .centerCrop()
                        .into(ivFeedBack);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
