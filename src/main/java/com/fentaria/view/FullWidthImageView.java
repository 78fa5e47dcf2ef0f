/*
 * Sizes an ImageView to the available width at the drawable's aspect ratio and paints its bitmap
 * with rounded corners. onDraw keeps the top rows of the bitmap that fit once scaled to the view
 * width, stretches them to the view bounds on an offscreen bitmap, and cuts the corners with the
 * getBitmap mask composited in DST_IN mode. The corner radius is read once from attributes.
 */
package com.fentaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.xiaomi.common.R;

public class FullWidthImageView extends ImageView {
    private static final String TAG = "FullWidthImageView";

    private static final int BODER_RADIUS_DEFAULT = 0;

    /**
     * DST_IN scales the destination by the mask's alpha, so image pixels outside the rounded
     * rectangle become transparent.
     */
    private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private int mBorderRadius;

    private Bitmap mMaskBitmap;
    private Paint mPaint = new Paint();


    public FullWidthImageView(Context context) {
        this(context, null);
    }

    public FullWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);
        // Returned in pixels; without the attribute the 0 dp default gives 0 px.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FullWidthImageView);
        mBorderRadius = array.getDimensionPixelSize(
                R.styleable.FullWidthImageView_borderRadius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BODER_RADIUS_DEFAULT,
                        getResources().getDisplayMetrics()));
        array.recycle();
    }

    /**
     * 绘制遮罩
     *
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        // Opaque black rounded rectangle on a transparent view-sized bitmap; only its alpha
        // matters to DST_IN.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, mBorderRadius, mBorderRadius, paint);
        return bitmap;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // The offscreen bitmaps need positive dimensions, so nothing is drawn without them or
        // without a drawable.
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Any drawable type other than BitmapDrawable makes this cast throw.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        if (bitmapDrawable.getBitmap().isRecycled()) return;

        int width = getWidth();
        int height = getHeight();

        int bitmapWidth = bitmapDrawable.getBitmap().getWidth();
        int bitmapHeight = bitmapDrawable.getBitmap().getHeight();

        float scaleWidth = width * 1.0f / bitmapWidth;

        //缩放比例
        float scale = Math.min(1.0f, scaleWidth);

        //缩放后的高度
        float afterScaleHeight = bitmapHeight * scale;

        // Example: a 1000x2000 bitmap in a 500x600 view gives scale 0.5 and scaled height 1000 >
        // 600, so only the top 600 / 0.5 = 1200 rows are kept.
        int validHeight = bitmapHeight;
        if (height < afterScaleHeight) {
            //视图高度不足时，只截取图片可见的部分
            validHeight = (int) (height / scale);
        }

        //显示的bitmap
        Bitmap showBitmap = Bitmap.createBitmap(bitmapDrawable.getBitmap(), 0, 0, bitmapWidth, validHeight);
        bitmapDrawable = new BitmapDrawable(showBitmap);

        //创建要裁剪的bitmap的canvas
        Bitmap clipBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // A separate bitmap lets the mask clear only the image, not what is already on the view
        // canvas.
        Canvas clipCanvas = new Canvas(clipBitmap);

        // The crop is stretched to the bounds, so the axes may scale differently: a 200x300 bitmap
        // in a 500x400 view is drawn 2.5 times wider and about 1.33 times taller.
        bitmapDrawable.setBounds(0, 0, getWidth(), getHeight());
        //将图片画到要裁剪的canvas上
        bitmapDrawable.draw(clipCanvas);


        mMaskBitmap = getBitmap();
        mPaint.reset();
        mPaint.setFilterBitmap(false);
        mPaint.setXfermode(mXfermode);

        //将黑色的圆角矩形画上去可以实现圆角
        clipCanvas.drawBitmap(mMaskBitmap, 0, 0, mPaint);


        mPaint.setXfermode(null);
        //最后显示在目标的 canvas 上。
        canvas.drawBitmap(clipBitmap, 0, 0, null);
    }


    /**
     * Uses the spec sizes, not their modes. Example: width 1080 and an intrinsic 540x720 give
     * scale 2; height 0 yields 1440, height 500 yields 500.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Any exception falls back to the default ImageView measuring.
        try {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            int finalWidth = (width > 0 ? width : drawableWidth);
            float scaleHeight = finalWidth * 1.0f / drawableWidth;
            int finalHeight = (height > 0 && height < drawableHeight ? height : (int) (drawableHeight * scaleHeight));
            setMeasuredDimension(finalWidth, finalHeight);

        } catch (Exception e) {
            e.getMessage();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        super.setImageURI(uri);
    }
}
