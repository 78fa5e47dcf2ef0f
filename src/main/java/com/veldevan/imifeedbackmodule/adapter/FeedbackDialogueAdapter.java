/*
 * Shows a feedback conversation as a list of messages, each with the sender's avatar, nickname,
 * date, text and a grid of attached media. Media arrive as a JSON string on each MessageBean.
 * flushMedia parses it with Gson into AudioBean items, videos first as type 3 and then images as
 * type 2. convert hands that list to a new GridMediaAdapter on the row's OrderConfirmGridView.
 * Dates are formatted from millisecond timestamps with a pattern from string resources and the
 * default locale.
 */
package com.veldevan.imifeedbackmodule.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imifeedbackmodule.R;
import com.veldevan.imifeedbackmodule.net.bean.AudioBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackMediaBean;
import com.veldevan.imifeedbackmodule.net.bean.MessageBean;
import com.veldevan.imifeedbackmodule.view.OrderConfirmGridView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackDialogueAdapter extends ComRecyclerAdapter<MessageBean> implements View.OnClickListener {
    private ItemClickCallback mItemClickCallback;
    private boolean showDelete;
    private Context mContext;
    /**
     * Sets both uploadUri and path to the same URL for each item. A null string makes fromJson
     * return null and yields an empty list. Any exception during parsing or iteration is
     * swallowed, and the items added up to that point are returned; for example, a bean with two
     * videos and no images list still returns those two videos.
     */
    private List<AudioBean> flushMedia(String media) {
        List<AudioBean> medias = new ArrayList<>();
        try {
            Gson gson = new Gson();
            FeedbackMediaBean bean = gson.fromJson(media, FeedbackMediaBean.class);
            if (bean != null) {
                if (bean.getVideos() != null) {
                    for (int i = 0; i < bean.getVideos().size(); i++) {
                        AudioBean audioBeanVideo = new AudioBean();
                        audioBeanVideo.mAudioType = 3;
                        audioBeanVideo.uploadUri = bean.getVideos().get(i);
                        audioBeanVideo.path = bean.getVideos().get(i);
                        medias.add(audioBeanVideo);
                    }
                }

                for (int i = 0; i < bean.getImages().size(); i++) {
                    AudioBean audioBeanImg = new AudioBean();
                    audioBeanImg.mAudioType = 2;
                    audioBeanImg.uploadUri = bean.getImages().get(i);
                    audioBeanImg.path = bean.getImages().get(i);
                    medias.add(audioBeanImg);
                }
            }
        } catch (Exception e) {
        }
        return medias;
    }

    public List<MessageBean> getDate() {
        return this.list;
    }

    public interface ItemClickCallback {
        void itemDelete(int index);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_dialogue_feedback;
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.mItemClickCallback = itemClickCallback;
    }

    public FeedbackDialogueAdapter(Context context, List<MessageBean> dates, boolean showDelete) {
        super(context, dates);
        this.mContext = context;
        this.showDelete = showDelete;
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, MessageBean item, final int position, boolean isScrolling) {
        ImageView ivUserIcon = holder.getView(R.id.iv_user_icon);
        TextView tvUserName = holder.getView(R.id.tv_user_name);
        TextView tvDialogueTime = holder.getView(R.id.tv_dialogue_time);
        TextView tvDialogueContent = holder.getView(R.id.tv_dialogue_content);
        OrderConfirmGridView gvDialogueMedia = holder.getView(R.id.gv_dialogue_media);
        ImageUtils.getInstance().display(ivUserIcon, item.getAvatarUrl());
        tvUserName.setText(item.getNickName());
        // The pattern is read from resources on each bind, so it follows the current locale's
        // strings.
        String formatString = context.getResources().getString(R.string.date_format_yyyy_mm_dd);
        SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
        tvDialogueTime.setText(TimeUtils.millis2String(item.getCreateAt(), format));
        tvDialogueContent.setText(item.getMessage());
        // A new parse and a new GridMediaAdapter are made on every bind, so a recycled row never
        // keeps media from a previous message.
        gvDialogueMedia.setAdapter(new GridMediaAdapter(mContext, flushMedia(item.getMedia())));
    }

    @Override
    public void onClick(View v) {

    }
}
