/*
 * Scatters its child views at random spots inside this layout and grows each one in with a scale
 * animation. addPointViewList adds children keyed by string, onMeasure records the layout's own
 * size, and onLayout passes each child not yet tagged "comm" to setXY. setXY picks a random
 * top-left point, retries while it lies too close to a point already in mPointMap, stores it, lays
 * the child out there and animates it. A release touch is matched against the stored points by
 * compare, so onMeasure must run before onLayout for the bounds to be set.
 */
package com.veldevan.imihome.widget.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RadarView extends RelativeLayout {

    public static final String TAG_COMM_VIEW = "comm";
    public static final String TAG_CENTER_VIEW = "centerView";

    /**
     * Keys already present here are skipped by addPointViewList, so a view is added at most once
     * per key.
     */
    private Map<String, View> mViewMap = new HashMap<>();

    /**
     * Maps each placed child's top-left corner to that child; Point compares by x and y, so a
     * repeated corner replaces the earlier entry.
     */
    private Map<Point, View> mPointMap;

    private int sizeHeight;
    private int sizeWidth;

    /**
     * Holds the size of the child being placed, set in onLayout just before setXY; selectPosition
     * applies it to every stored point.
     */
    private int measuredWidth;//获取view 的宽高
    private int measuredHeight;


    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPointMap = new HashMap<>();
    }


    /**
     * Reports overlap when the candidate is within one child width and height of any stored
     * corner; with a 100x100 child and a stored corner (50,50), the candidate (120,140) gives 70
     * and 90, so it overlaps.
     */
    private boolean selectPosition(Point cP) {
        Set<Point> points = mPointMap.keySet();
        for (Point p : points) {
            int pX = p.x;
            int pY = p.y;

            int cX = cP.x;
            int cY = cP.y;

            int absX = Math.abs(cX - pX);
            int absY = Math.abs(cY - pY);

            if (absX <= measuredWidth && absY <= measuredHeight) { //判断范围
                return true;
            }
        }
        return false;
    }


    /**
     * 设置每个view 的位置
     */
    private void setXY(int i, View view) {

        Point currentP;
        // A centre-tagged view keeps the position it already has and is never retagged, so it is
        // not skipped on later layouts.
        if (TAG_CENTER_VIEW.equals(view.getTag())) {  //view  在中央
            currentP = new Point(view.getLeft(), view.getTop());

        } else {
            view.setTag(TAG_COMM_VIEW);//创建xy 位置的普通view

            Random random = new Random();
            // nextInt needs a positive bound, so the bound is kept at least 1. The
            // modulo by the same bound changes nothing; with width 300 and child 100 this yields
            // 1..200.
            int xBound = Math.max(1, sizeWidth - measuredWidth);
            int yBound = Math.max(1, sizeHeight - measuredHeight);
            int xRandom = random.nextInt(xBound) % (xBound - 1 + 1) + 1;
            int yRandom = random.nextInt(yBound) % (yBound - 1 + 1) + 1;
            currentP = new Point(xRandom, yRandom);


            // The loop stops once a free spot is found or after as many tries as there are
            // positions, keeping the last point when the children cannot fit without overlap.
            if (i > 0) {
                // Held as a long so the product of two large bounds cannot overflow; bounds 200
                // and 200 allow 40000 tries.
                long tries = (long) xBound * yBound;
                //第一个view 设置在中心,剩余的view,做判断,避免重叠出现
                while (selectPosition(currentP) && --tries > 0) { //目前点与已有点重叠
                    xRandom = random.nextInt(xBound) % (xBound - 1 + 1) + 1;
                    yRandom = random.nextInt(yBound) % (yBound - 1 + 1) + 1;
                    currentP = new Point(xRandom, yRandom);
                }
            }
        }

        // When the map already holds a point for every child, nothing is recorded, laid out or
        // animated.
        if (mPointMap.size() == getChildCount()) {
            return;
        }

        mPointMap.put(currentP, view);

        int x = currentP.x;
        int y = currentP.y;
        view.layout(x, y, x + measuredWidth, y + measuredHeight);//给view 设置位置

        startAnim(view); //开始动画
    }


    /**
     * 显示view 动画
     */
    private void startAnim(View view) {
        if (view != null){
            // Both animators start at once, so the view grows from nothing to full size on both
            // axes over 500 ms.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0, 1});
            scaleX.setDuration(500).start();
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0, 1});
            scaleY.setDuration(500).start();
        }
    }


    /**
     * 更新view 列表
     */
    public void addPointViewList(Map<String, View> data) {
        Set<String> strings = data.keySet();
        for (String mac : strings) {
            if (mViewMap.containsKey(mac)) {
                continue;
            }
            View view = data.get(mac);

            addView(view); //添加view

            mViewMap.put(mac, view);
        }

        invalidate(); //重绘
    }

    /**
     * Takes y before x and tests each stored corner against the view's own current width and
     * height; where views overlap, HashMap iteration order decides which one is returned.
     */
    public View compare(int y, int x) {
        Set<Point> points = mPointMap.keySet();

        for (Point p : points) {
            int pointY = p.y;
            int pointX = p.x;

            View view = mPointMap.get(p);

            if (pointY <= y && y <= pointY + view.getHeight()) {
                if (pointX <= x && x <= pointX + view.getWidth()) {
                    return view;
                }
            }
        }
        return null;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);

            // Tagged children were placed on an earlier layout, so their random position stays
            // unchanged.
            if (TAG_COMM_VIEW.equals(childAt.getTag())) {
                //已放置的普通view
                continue;
            } else {
                //设置xy
                measuredWidth = childAt.getWidth();
                measuredHeight = childAt.getHeight();
                setXY(i, childAt);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These sizes bound the random corner in setXY, minus the child's size so it stays inside.
        sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            //抬起事件
            int currentY = (int) ev.getY();
            int currentX = (int) ev.getX();

            // Coordinates come from getX and getY, which are relative to this layout, as the
            // stored corners are.
            View view = compare(currentY, currentX);
            if (view != null) {
                //判断对应的view
                Log.d("", "onTouchEvent: ");
            }
        }

        return super.onTouchEvent(ev);
    }


}
