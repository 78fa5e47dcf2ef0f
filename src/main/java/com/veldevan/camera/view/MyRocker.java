/*
 * Custom pan-tilt pad that draws a background bitmap and, while a direction is held, an arrow
 * overlay on the matching edge. A touch down is sorted into one of four triangular regions, cut by
 * the diagonals of a square the size of the bitmap's width, and stored in isPress and direction;
 * touch up clears them. A GestureDetector fed the same events turns a tap into a string such as
 * "top" and a long press into one such as "long_top" for the OnRockerListener. When mDisable is
 * true the pad is active; when false it draws the alternate bitmap and ignores direction changes.
 */
package com.veldevan.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.veldevan.camera.R;

/**
 * @Description 云台按钮
 */

public class MyRocker extends View {
    private Paint mPaint;
    private Bitmap bitmap;
    private Bitmap mPtzTop;
    private Bitmap mPtzButtom;
    private Bitmap mPtzLeft;
    private Bitmap mPtzRight;
    private Bitmap mBitmapRockerDisable;
    /**
     * isPress and direction are set on touch down and cleared on touch up; direction holds one of
     * the constants below, or -1 when nothing is held.
     */
    private boolean isPress = false;
    private int direction = -1;
    private GestureDetector mGesture;
    private int mDiameter; /*直径*/
    private int mRadius;   /*半径*/
    private OnRockerListener mOnRockerListener;
    /**
     * True means the pad is active and accepts directions, and false shows mBitmapRockerDisable;
     * the pad starts active.
     */
    private boolean mDisable = true;
    private static int RIGHT = 1;
    private static int UP = 3;
    private static int LEFT = 0;
    private static int DOWN = 2;
    /**
     * Dimensions of the top arrow bitmap, reused to position all four arrows.
     */
    private int mArrowW;
    private int mArrowH;
    private int mBgWidth;

    public MyRocker(Context context) {
        super(context);
        init();
    }

    public MyRocker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Side arrows use mArrowH as their horizontal extent and mArrowW as their vertical one, as if
     * they were the top arrow turned a quarter turn. Example with a 200-wide background and a
     * 60x30 top arrow: top at (70,0), bottom at (70,170), left at (0,70), right at (170,70).
     * Drawing errors are printed rather than thrown.
     */
    private void canvasOk(Canvas canvas) {
        try {
            if (mDisable) {
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
                if (isPress) {
                    if (direction == UP) {
                        canvas.drawBitmap(mPtzTop, (mBgWidth - mArrowW) / 2, 0, mPaint);
                    } else if (direction == DOWN) {
                        canvas.drawBitmap(mPtzButtom, (mBgWidth - mArrowW) / 2, mBgWidth - mArrowH, mPaint);
                    } else if (direction == LEFT) {
                        canvas.drawBitmap(mPtzLeft, 0, (mBgWidth - mArrowW) / 2, mPaint);
                    } else if (direction == RIGHT) {
                        canvas.drawBitmap(mPtzRight, mBgWidth - mArrowH, (mBgWidth - mArrowW) / 2, mPaint);
                    }
                }
            } else {
                canvas.drawBitmap(mBitmapRockerDisable, 0, 0, mPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setAntiAlias(true);
        setBackgroundColor(Color.TRANSPARENT);
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.home_ptz_bg);
        // The background width serves as the width, the diameter and, halved with integer
        // division, the radius for hit testing; the bitmap height is not used.
        mBgWidth = bitmap.getWidth();
        mDiameter = bitmap.getWidth();
        mRadius = bitmap.getWidth() / 2;
        mPtzTop = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_top); /*上*/
        mArrowW = mPtzTop.getWidth();
        mArrowH = mPtzTop.getHeight();
        mPtzButtom = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_buttom); /*下*/
        mPtzLeft = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_left); /*左*/
        mPtzRight = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_right); /*右*/
        mBitmapRockerDisable = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_bg);
        // Both callbacks report only while isPress is set, mapping the stored direction to a
        // string; with no listener nothing is reported.
        mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (isPress) {
                    if (direction == UP) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("top");
                        }
                    } else if (direction == DOWN) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("down");
                        }
                    } else if (direction == LEFT) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("left");
                        }
                    } else if (direction == RIGHT) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("right");
                        }
                    }
                }
                return true;
            }

            // Fires while the finger is still down, so isPress still holds the direction from
            // touch down.
            @Override
            public void onLongPress(MotionEvent e) {
                if (isPress) {
                    if (direction == UP) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("long_top");
                        }
                    } else if (direction == DOWN) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("long_down");
                        }
                    } else if (direction == LEFT) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("long_left");
                        }
                    } else if (direction == RIGHT) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("long_right");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // The overlay is drawn after the view's own drawing, on top of its transparent background.
        super.draw(canvas);
        canvasOk(canvas);
    }

    /**
     * Returns the background bitmap width, which is also the size used for hit testing.
     */
    public int getRocherWidth() {
        return mBgWidth;
    }

    /**
     * The detector gets each event before the switch, so on ACTION_UP onSingleTapUp still sees
     * isPress and direction from ACTION_DOWN; moving it after the switch would make every tap
     * report nothing. While inactive, events still reach the detector, but the press state is left
     * unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGesture.onTouchEvent(event);
        if (!mDisable) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // Regions are tested in the order left, up, right, down. With diameter 200 and
                // radius 100: (30,100) is left since 30<100 and 30<100<170; (100,20) fails left
                // and is up since 20<200-100; (180,100) is right because 100<180; (100,190) is
                // down because 190>100.
                if ((x < mRadius) && (y > x && y < mDiameter - x)) {
                    isPress = true;
                    direction = LEFT;
                    invalidate();
                    break;
                } else if (((y < mRadius && x < mRadius ? y < x : y < mDiameter - x))) {
                    isPress = true;
                    direction = UP;
                    invalidate();
                    break;
                } else if ((x > mRadius && y < mRadius ? y > mDiameter - x : y < x)) {
                    isPress = true;
                    direction = RIGHT;
                    invalidate();
                    break;
                } else if ((y > mRadius && x < mRadius ? y > mDiameter - x : y > x)) {
                    isPress = true;
                    direction = DOWN;
                    invalidate();
                    break;
                }
                break;
            // Only down and up change the press state; moving the finger does not re-sort the
            // direction.
            case MotionEvent.ACTION_UP:
                isPress = false;
                direction = -1;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Redraws at once so the pad switches between its active and disabled drawing.
     */
    public void setDisable(boolean disable) {
        mDisable = disable;
        invalidate();
    }

    public void setOnRockerListener(OnRockerListener listener) {
        mOnRockerListener = listener;
    }

    /**
     * Receives "top", "down", "left" or "right" for taps, and the same words with a "long_" prefix
     * for long presses.
     */
    public interface OnRockerListener {
        void onClickPTZDirection(String dirction);
    }
}
