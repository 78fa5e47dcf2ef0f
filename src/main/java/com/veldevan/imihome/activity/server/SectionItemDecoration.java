/*
 * Draws alphabetical group headers for a RecyclerView of CountryModelBean rows. A row gets a
 * header when its pointer differs from the previous row's pointer. getItemOffsets reserves a band
 * of mSectionHeight above each such row, and onDraw paints the header into that band. onDrawOver
 * then paints a sticky header for the first visible row, which the next group's header pushes
 * upward. All three read the same mData and ignoreTop, so the owner must call setData whenever the
 * adapter's list is replaced.
 */
package com.veldevan.imihome.activity.server;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.util.DensityUtil;
import com.veldevan.imihome.R;

import java.util.List;

/**
 * 自定义分割线
 *
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "SectionItemDecoration";
    /**
     * Must be the list the adapter is showing, in the same order; positions outside it get no
     * offset and no header.
     */
    private List<CountryModelBean> mData;
    private Paint mBgPaint;
    private TextPaint mTextPaint;
    private int mBgColor;
    /**
     * 每组高度
     */
    private int mSectionHeight;
    /**
     * 文字缩进
     */
    private int mSectionPadding;
    private int mTextColor;
    private int mTextSize;
    private Rect mBounds;
    /**
     * When true, a first row flagged isTop gets no header, and the row after it gets one whatever
     * its pointer.
     */
    private boolean ignoreTop = true;

    public SectionItemDecoration(Context context, List<CountryModelBean> data) {
        mData = data;
        mBgColor = Color.parseColor("#f0f1f2");
        // The band height is 40dp; at a density of 3, dip2px gives 120px, which the examples below
        // use.
        mSectionHeight = DensityUtil.dip2px(context, 40);
        mTextSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_15sp);
        mTextColor = Color.parseColor("#333333");

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(mBgColor);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);

        mSectionPadding = DensityUtil.dip2px(context, 20);


        mBounds = new Rect();

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = lp.getViewLayoutPosition();
        // Layout positions outside the data list are skipped, so a view whose position is not yet
        // set (-1) or a stale list causes no exception here.
        if (mData == null || mData.isEmpty() || position > mData.size() - 1 || position <= -1) {
            return;
        }
        if (position == 0) {
            if (mData.get(position).isTop() && ignoreTop) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, mSectionHeight, 0, 0);
            }
        } else {

            // When the top row has no header, the row after it always gets one, even if its
            // pointer matches row 0.
            if (position == 1 && mData.get(0).isTop() && ignoreTop) {
                outRect.set(0, mSectionHeight, 0, 0);
                return;
            }

            // For any other row, a header is reserved only where the pointer changes; for example,
            // pointers "A","A","B" give offsets 0, 0, 120 from the second row on.
            String preSection = mData.get(position - 1).getPointer();
            String nowSection = mData.get(position).getPointer();
            if (!nowSection.equals(preSection)) {
                outRect.set(0, mSectionHeight, 0, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    public boolean isIgnoreTop() {
        return ignoreTop;
    }

    public void setIgnoreTop(boolean ignoreTop) {
        this.ignoreTop = ignoreTop;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int paddingLeft = parent.getPaddingLeft();
        // This is the right edge in x-coordinates (width minus right padding), not a padding
        // amount.
        int paddingRight = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = lp.getViewLayoutPosition();
            if (mData == null || mData.isEmpty() || position > mData.size() - 1 || position <= -1) {
                continue;
            }
            // 当到达每组的第一个时，进行绘制group背景及文字

            if (position == 0) {
                if (mData.get(position).isTop() && ignoreTop) {

                } else {
                    drawSection(c, paddingLeft, paddingRight, child, lp, position);
                }
            } else {
                if (position == 1 && mData.get(0).isTop() && ignoreTop) {
                    drawSection(c, paddingLeft, paddingRight, child, lp, position);
                } else {
                    String preSection = mData.get(position - 1).getPointer();
                    String nowSection = mData.get(position).getPointer();
                    if (!nowSection.equals(preSection)) {
                        drawSection(c, paddingLeft, paddingRight, child, lp, position);
                    }
                }
            }
        }
    }

    private void drawSection(Canvas c, int paddingLeft, int paddingRight, View child, RecyclerView.LayoutParams lp, int position) {
        // The background fills the band reserved by getItemOffsets, from mSectionHeight above the
        // child's top margin down to that margin.
        c.drawRect(paddingLeft, child.getTop() - lp.topMargin - mSectionHeight,
                paddingRight, child.getTop() - lp.topMargin, mBgPaint);
        mTextPaint.getTextBounds(mData.get(position).getPointer(), 0, mData.get(position).getPointer().length(), mBounds);
        Log.e(TAG, "drawSection: " + position + "  " + mData.get(position).getPointer());
        // Centres the text in the band: with a 120px band and 30px-high text bounds, the baseline
        // is 60-15=45px above the band's bottom, so the glyphs span 75 to 45px above it, centred
        // at 60.
        c.drawText(mData.get(position).getPointer(),
                mSectionPadding,
                child.getTop() - lp.topMargin - (mSectionHeight / 2 - mBounds.height() / 2),
                mTextPaint);
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // 获取第一个可见view的位置
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        // No sticky header is drawn while row 0 is first visible, or when there is no visible row
        // (-1).
        if (firstPosition <= 0) {
            return;
        }
        if (mData == null || mData.isEmpty() || firstPosition > mData.size() - 1) return;
        String groupName = mData.get(firstPosition).getPointer();
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(firstPosition);
        View firstChild = holder.itemView;

        // 当view到达顶部时需要进行的操作有两个，1、绘制背景，2、重设文字绘制的y坐标
        boolean translate = false;
        // 当view的bottom坐标小于group的高度时，说明它已经进入到了区域范围内，这时候要对group的y坐标进行重置
        int nextPosition = firstPosition + 1;
        // The header is pushed only when the next row starts a different group and the first row's
        // bottom has risen into the header band.
        if (nextPosition < mData.size() &&                                           //下一分组的索引在集合范围内
                groupName != null &&                                               //当前分组的名字不为空
                !groupName.equals(mData.get(nextPosition).getPointer()) &&      //两个分组名不一样切换的时候才需要滚动
                (firstChild.getHeight() + firstChild.getTop()) < mSectionHeight
        ) {

            c.save();// 保存画布当前的状态
            translate = true;
            // The shift is negative: a first row whose bottom is at 80px with a 120px band moves
            // the header up by 40px, so the next group's header appears to push it off screen.
            c.translate(0, firstChild.getHeight() + firstChild.getTop() - mSectionHeight);
        }
        // 绘制背景
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                parent.getRight() - parent.getPaddingRight(),
                parent.getPaddingTop() + mSectionHeight, mBgPaint);
        mTextPaint.getTextBounds(groupName, 0, groupName.length(), mBounds);
        Log.e(TAG, "onDrawOver: " + groupName);
        // The baseline uses the same centring as drawSection, measured from the top padding
        // instead of a child's top.
        c.drawText(groupName, mSectionPadding, parent.getPaddingTop() + mSectionHeight - (mSectionHeight / 2 - mBounds.height() / 2), mTextPaint);
        if (translate) {
            c.restore();// 恢复画布到之前保存的状态
        }
    }

    /**
     * Replaces the list reference only; the caller must follow with an adapter notify so offsets
     * and headers are recomputed.
     */
    public void setData(List<CountryModelBean> data) {
        mData = data;
    }
}
