/*
 * Shows each wallpaper option as a single image. The image is loaded from the item's img_src
 * through the shared ImageUtils loader every time a row is bound.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imihomemodule.R;
import com.veldevan.link.telvelia.model.WallPaper;

import java.util.List;

/**
 * description ：房间壁纸选择数据适配器，用于设置选择房间壁纸列表item在控件，定义样式〈br〉
 */
public class WallPaperAdapter extends ComRecyclerAdapter<WallPaper> {

    public WallPaperAdapter(Context context, List<WallPaper> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_wall_paper;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, WallPaper item, int position, boolean isScrolling) {
        ImageView iv_wall_paper = holder.getView(R.id.iv_wall_paper);
        // Loading on every bind replaces whatever image a recycled row showed before.
        ImageUtils.getInstance().display(iv_wall_paper, item.img_src);
    }
}
