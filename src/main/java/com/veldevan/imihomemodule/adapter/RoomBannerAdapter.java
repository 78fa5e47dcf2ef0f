/*
 * Shows all advertising entries inside a single carousel row. getItemCount reports one row for any
 * non-empty list. convert sizes that row from the screen width, wires its close button to
 * itemClick and hands the full list to a BannerAdapter, which also handles image loading. Tapping
 * an image opens its link through jumpWebView.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.imihomemodule.R;
import com.veldevan.independent.banner.BannerAdapter;
import com.veldevan.independent.banner.BannerView;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.independent.utils.CornerUtil;

import java.util.List;

/**
 * description　房间列表页面展示广告条目的数据管理，设置对应item控件样式，事件〈br〉
 */
public class RoomBannerAdapter extends ComRecyclerAdapter<AdvertiseInfo> {

    private boolean isShowBanners;

    public RoomBannerAdapter(Context context, List<AdvertiseInfo> list) {
        super(context, list);
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the shown row changes only
     * when the adapter is refreshed elsewhere.
     */
    public void setData(List<AdvertiseInfo> advertiseInfos) {
        this.list = advertiseInfos;
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.view_room_banner;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, and any non-empty list gives exactly 1, e.g. 4 ads
        // still produce one row whose carousel holds all 4.
        return list == null ? 0 : (list.size()==0? 0: 1);
    }


    @Override
    public void convert(BaseRecyclerHolder holder, AdvertiseInfo item, int position, boolean isScrolling) {
        BannerView bannerView = holder.getView(R.id.bannerView);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // The cast requires the banner's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        // Height is the screen width divided by 2.7, e.g. 1080 px wide gives 400 px high, which
        // keeps the banner's proportions the same on every screen.
        layoutParams.height = (int) (screenWidth / 2.7f);
        bannerView.setLayoutParams(layoutParams);
        // The close tap passes null as the view. Since there is only one row, position is 0 here.
        holder.getView(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(holder,null,position);

            }
        });
        // Passes the whole list, not item, so the carousel cycles through every ad.
        setupBannerView(list,bannerView);
    }

    private void setupBannerView(List<AdvertiseInfo> advertiseInfos,BannerView bannerView) {

        // Each call to getView reuses convertView when it is given and creates a FIT_XY ImageView
        // only otherwise. It then reloads the image and replaces the click listener, so a reused
        // view takes on the new position's ad and link.
        BannerAdapter bannerAdapter = new BannerAdapter() {
            @Override
            public int getCount() {
                return advertiseInfos.size();
            }

            @Override
            public View getView(final int position, View convertView) {
                ImageView imageView;
                if (convertView == null) {
                    imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    imageView = (ImageView) convertView;
                }
                ImageUtils.getInstance().display(imageView,advertiseInfos.get(position).getImg_src());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpWebView(advertiseInfos.get(position).getJump_link());
                    }
                });
                return imageView;
            }
        };

        // Rounds the banner's corners by 10 dp, converted to pixels for this screen.
        CornerUtil.clipViewCornerByDp(bannerView,DisplayUtils.dip2px(context,10));

        bannerView.setAdapter(bannerAdapter);
        bannerView.setScrollerDuration(1000);
        // The loop is restarted on every bind of the row.
        bannerView.startLoop();
    }

    /**
     * 跳转到浏览器打开网页
     */
    final void jumpWebView(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) url = "https://" + url;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because context is not guaranteed to be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
