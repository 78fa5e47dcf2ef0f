/*
 * Feeds AudioBean media items to an AdapterView, such as the grid inside a feedback message, using
 * the same item_feedback_audio layout and mAudioType rules as the RecyclerView media adapter.
 * getView inflates a cell once and stores a ViewHolder in its tag, then takes the holder back out
 * when the cell is reused. Each bind resets the thumbnail and delete views before choosing what to
 * show. The delete button stays invisible for every item, so cells are display-only.
 */
package com.veldevan.imifeedbackmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.IdRes;

import com.bumptech.glide.Glide;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imifeedbackmodule.R;
import com.veldevan.imifeedbackmodule.net.bean.AudioBean;

import java.util.List;

public class GridMediaAdapter extends BaseAdapter {

    /**
     * getCount treats a null list as empty, so no cells are requested for it.
     */
    private List<AudioBean> mAudioBeans;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public GridMediaAdapter(Context mContext, List<AudioBean> audios) {
        this.mAudioBeans = audios;
        this.mContext = mContext;
        layoutInflater = LayoutInflater.from(mContext);  //创建视图容器并设置上下文
    }

    @Override
    public int getCount() {
        return mAudioBeans == null ? 0 : mAudioBeans.size();  //多少个
    }

    @Override
    public Object getItem(int i) {
        return mAudioBeans.get(i);    //返回一个对象
    }

    @Override
    public long getItemId(int i) {
        // Ids are only positions, so they do not stay stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;//内部类
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_* attributes are ignored, and
            // the grid supplies its own layout parameters.
            convertView = layoutInflater.inflate(R.layout.item_feedback_audio, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();//缓存

        }
//用holder得到组件

        AudioBean item = mAudioBeans.get(position); //实例化数据
        if (item != null) {
            final View rlItemAudio = holder.getView(R.id.rl_item_audio);
            final View deleteView = holder.getView(R.id.iv_delete);
            final View ivIconVideo = holder.getView(R.id.iv_icon_video);
            final ImageView ivAddDefault = (ImageView) holder.getView(R.id.iv_add_default);
            final ImageView ivFeedBack = (ImageView) holder.getView(R.id.iv_feed_back);
            // Reset on every call because a reused convertView may have shown a different media
            // type.
            rlItemAudio.setVisibility(View.INVISIBLE);
            deleteView.setVisibility(View.INVISIBLE);
            deleteView.setClickable(false);
            // 0: add-image placeholder, 1: add-video placeholder, 2: image, 3: video
            if (item.mAudioType == 0) {
                ivAddDefault.setImageResource(R.drawable.imi_feedback_add_image);
            } else if (item.mAudioType == 1) {
                ivAddDefault.setImageResource(R.drawable.imi_feedback_add_video);
            } else {
                rlItemAudio.setVisibility(View.VISIBLE);
                ivIconVideo.setVisibility(item.mAudioType == 3 ? View.VISIBLE : View.GONE);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                if (item.mAudioType == 2) {
                    ImageUtils.getInstance().display(ivFeedBack, item.path);
                } else if (item.mAudioType == 3) {
                    Glide.with(mContext)
                            .load(item.path)
                            .centerCrop()
                            .into(ivFeedBack);
                }
            }

        }

        return convertView;
    }

    /**
     * Wraps the cell root; getView calls findViewById on each request rather than caching child
     * views.
     */
    class ViewHolder {

        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        public View getView(@IdRes int id) {
            if (convertView == null) {
                return null;
            } else {
                return convertView.findViewById(id);

            }
        }
    }
}
