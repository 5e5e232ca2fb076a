/*
 * Draws a filled triangle that fills the view's bounds and points in one of four directions. The
 * XML constructor reads the direction and color attributes, and both constructors then call
 * create() to set up the paint and the three reused points. onDraw rebuilds the path from the
 * current width and height on every draw, so the setters only store a value and invalidate.
 */
package com.branerix.android.commonui.core.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.branerix.android.commonui.core.R;

public class CUITriangleView  extends View {

    /**
     * Direction codes name where the tip points; any other value matches no case, so the points
     * keep their last positions (all at the origin before the first valid draw).
     */
    public static final int DIRECTION_NORTH = 0;
    public static final int DIRECTION_EAST = 1;
    public static final int DIRECTION_SOUTH = 2;
    public static final int DIRECTION_WEST = 3;

    private final Paint mPaint = new Paint();

    private int mColor = 0;
    private int mDirection = DIRECTION_SOUTH;

    private Point p1, p2, p3;
    private Path mPath;

    public CUITriangleView(Context context) {
        super(context);
        create();
    }

    public CUITriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CUITriangleView, 0, 0);

        try {
            mDirection = a.getInteger(R.styleable.CUITriangleView_direction, DIRECTION_SOUTH);
            // In the layout editor a fixed grey replaces the resource lookup.
            mColor = a.getColor(R.styleable.CUITriangleView_color, isInEditMode()
                ? Color.parseColor("#5C5C5C")
                : context.getResources().getColor(R.color.soho_xi_graphite_6));
        } finally {
            a.recycle();
        }
        create();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on each draw so the shape follows size changes; needs p1..p3 from create().
        calculate(mDirection);

        mPaint.setColor(mColor);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Example: 101×50 pointing south gives (0,0), (101,0), (50,50), since integer division puts
     * the tip at 50.
     */
    protected void calculate(int direction) {
        if (mPath == null) {
            mPath = new Path();
        }

        int width = getWidth();
        int height = getHeight();

        switch (direction) {
            case DIRECTION_NORTH:
                p1.set(0, height);
                p2.set(width / 2, 0);
                p3.set(width, height);
                break;
            case DIRECTION_EAST:
                p1.set(0, 0);
                p2.set(width, height / 2);
                p3.set(0, height);
                break;
            case DIRECTION_SOUTH:
                p1.set(0, 0);
                p2.set(width, 0);
                p3.set(width / 2, height);
                break;
            case DIRECTION_WEST:
                p1.set(width, 0);
                p2.set(width, height);
                p3.set(0, height / 2);
                break;
        }

        mPath.reset();
        mPath.moveTo(p1.x, p1.y);
        mPath.lineTo(p2.x, p2.y);
        mPath.lineTo(p3.x, p3.y);
        mPath.close();
    }

    public void setColor(int color){
        mColor = color;
        invalidate();
    }

    public void setDirection(int direction){
        mDirection = direction;
        invalidate();
    }

    private void create() {
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // setFlags replaces every paint flag with anti-aliasing alone.
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        p1 = new Point();
        p2 = new Point();
        p3 = new Point();
    }
}
