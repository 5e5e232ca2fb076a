package com.branerix.android.commonui.core.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that crops its image to
 * the largest circle that fits in it, with the circle filled by the fill color behind the image
 * and a border of the border color and width drawn over the edge of the circle.
 * Without an android:scaleType in XML the image is center-cropped, so it covers the circle.
 */
public class CUICroppedImageView extends AppCompatImageView {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Clears everything outside the circle. */
    private final Paint mCropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutsideCircle = new Path();

    public CUICroppedImageView(@NonNull Context context) {
        this(context, null);
    }

    public CUICroppedImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CUICroppedImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.TRANSPARENT);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(0);
        mCropPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mOutsideCircle.setFillType(Path.FillType.INVERSE_WINDING);
    }

    /**
     * @param color the color filling the circle behind the image (transparent: no fill)
     */
    public void setFillColor(@ColorInt int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    /**
     * @param color the color of the circle's border
     */
    public void setBorderColor(@ColorInt int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    /**
     * @param width the width in px of the circle's border (0: no border)
     */
    public void setBorderWidth(@Dimension(unit = Dimension.PX) int width) {
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final float cx = getPaddingLeft() + contentWidth / 2f;
        final float cy = getPaddingTop() + contentHeight / 2f;
        final float radius = Math.min(contentWidth, contentHeight) / 2f;
        if (radius <= 0) {
            return;
        }

        // Fill and image go to their own layer, where everything outside the circle is cleared.
        final int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        if (Color.alpha(mFillPaint.getColor()) != 0) {
            canvas.drawCircle(cx, cy, radius, mFillPaint);
        }
        super.onDraw(canvas);
        mOutsideCircle.reset();
        mOutsideCircle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawPath(mOutsideCircle, mCropPaint);
        canvas.restoreToCount(layer);

        // The stroke is centered on its path, so the path is moved inwards by half the width to
        // keep the whole border inside the circle.
        final float borderWidth = mBorderPaint.getStrokeWidth();
        if (borderWidth > 0 && Color.alpha(mBorderPaint.getColor()) != 0) {
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, mBorderPaint);
        }
    }
}
