/*
 * A floating feedback button that the user can drag inside its parent. When it is released after a
 * drag, it slides to the nearer left or right edge, and its close icon hides it. Each ACTION_DOWN
 * records the parent's measured size and its top in the window. ACTION_MOVE uses that record to
 * ignore touches outside the parent and to clamp the new position, and ACTION_UP uses it to choose
 * an edge. Two styled attributes, both true by default, turn dragging and edge snapping on or off.
 */
package com.fentaria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.xiaomi.common.R;

/**
 * @Description 问题反馈窗口
 */
public class FeedbackFloatButton extends RelativeLayout {
    private final String TAG = "FeedbackFloatButton";
    private float mLastRawX;
    private float mLastRawY;
    /**
     * Becomes true once the finger has moved at least 2 px, and is reset only on the next
     * ACTION_DOWN. It decides whether a touch is a drag or is passed on as a click.
     */
    private boolean isDrag = false;
    private boolean customIsAttach;
    private boolean customIsDrag;
    private int mRootMeasuredWidth = 0;
    private int mRootMeasuredHeight = 0;
    private int mRootTopY = 0;

    public FeedbackFloatButton(Context context) {
        this(context, null);
    }

    public FeedbackFloatButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackFloatButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A clickable view returns true from super.onTouchEvent, so it keeps getting MOVE and UP
        // events.
        setClickable(true);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FeedbackFloat);
        customIsAttach = ta.getBoolean(R.styleable.FeedbackFloat_customIsAttach, true);
        customIsDrag = ta.getBoolean(R.styleable.FeedbackFloat_customIsDrag, true);
        ta.recycle();
        inflate(context, R.layout.layout_float_button_feedback, this);

        findViewById(R.id.iv_close_feedback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the whole button, not only the close icon.
                setVisibility(GONE);

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children such as the close icon still get the event, but true is always reported so the
        // gesture stays with this view.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (customIsDrag) {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDrag = false;
                    mLastRawX = rawX;
                    mLastRawY = rawY;
                    ViewGroup root_group = (ViewGroup) getParent();
                    if (root_group != null) {
                        int[] location = new int[2];
                        root_group.getLocationInWindow(location);
                        mRootMeasuredHeight = root_group.getMeasuredHeight();
                        mRootMeasuredWidth = root_group.getMeasuredWidth();
                        mRootTopY = location[1];
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move outside the recorded parent area is skipped without updating the last
                    // position, so the next move inside applies the whole distance at once.
                    if (rawX < 0 || rawX > mRootMeasuredWidth
                            || rawY < mRootTopY || rawY > mRootTopY + mRootMeasuredHeight) {
                        break;
                    }
                    float move_x = rawX - mLastRawX;
                    float move_y = rawY - mLastRawY;
                    if (!isDrag) {
                        // Moving by (3,4) gives 5 and starts a drag; moving by (1,1) gives about
                        // 1.41 and does not.
                        double disPlacement = Math.sqrt(move_x * move_x + move_y * move_y);
                        if (disPlacement < 2) {//移动小于2个像素不视为拖动
                            isDrag = false;
                        } else {
                            isDrag = true;
                        }
                    }
                    // 算出x,y的目标位置
                    float tempX = getX() + move_x;
                    float tempY = getY() + move_y;
                    // 限定可移动区域
                    float maxX = mRootMeasuredWidth - getWidth();
                    // With a parent 1080 wide and a button 200 wide, maxX is 880, so tempX -15
                    // becomes 0 and 900 becomes 880.
                    float maxY = mRootMeasuredHeight - getHeight();
                    tempX = tempX < 0 ? 0 : Math.min(tempX, maxX);
                    tempY = tempY < 0 ? 0 : Math.min(tempY, maxY);
                    setX(tempX);
                    setY(tempY);// 设置控件要去的位置
                    mLastRawX = rawX;
                    mLastRawY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    if (customIsAttach && isDrag) {
                        //吸附到左右边缘
                        if (mLastRawX <= mRootMeasuredWidth / 2) {
                            animate().setInterpolator(new LinearInterpolator()).setDuration(200).x(0).start();
                        } else {
                            animate().setInterpolator(new LinearInterpolator()).setDuration(200).x(mRootMeasuredWidth - getWidth()).start();
                        }

                    }
                    break;
            }
        }
        // 拖动时消费事件，否则交给父类处理点击
        return !isDrag ? super.onTouchEvent(event) : isDrag;
    }

    /**
     * 单独设置location Y
     */
    public void setLocationY(int y) {
        // Sets y directly in the parent's coordinates, without the clamping used while dragging.
        setY(y);
    }
}
