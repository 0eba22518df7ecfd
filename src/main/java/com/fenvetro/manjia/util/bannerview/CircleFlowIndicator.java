/*
 * Draws one circle per real banner image in a horizontal row centered inside the padding, filling
 * the circle at the current index and outlining the rest. ViewFlow reports each page switch
 * through onSwitched, and the page number is wrapped by the circle count so an endless pager still
 * maps onto the row. The count starts at zero, so no circles appear until setCircleCount is
 * called.
 */
package com.fenvetro.manjia.util.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的圆点指示器：每张实际图片一个圆圈，当前图片的圆点填充
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    private final float mRadius;
    private final float mSpacing;
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCircleCount;
    private int mCurrent;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: radius 4 dp and gap 6 dp, so at density 2 that is an 8 px radius and a
        // 12 px gap.
        mRadius = 4 * density;
        mSpacing = 6 * density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(density);
        mStrokePaint.setColor(Color.WHITE);
    }

    public void setCircleCount(int count) {
        mCircleCount = count;
        // requestLayout is needed because the measured width depends on the count, not only the
        // drawing.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
    }

    @Override
    public void onSwitched(View view, int position) {
        // Wraps page numbers, e.g. position 7 with 3 circles highlights index 1; with no circles
        // it uses 0 rather than dividing by zero.
        mCurrent = mCircleCount > 0 ? position % mCircleCount : 0;
        invalidate();
    }

    @Override
    public void setFillColor(int fillColor) {
        mFillPaint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        mStrokePaint.setColor(strokeColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the circles' diameters plus the gaps between them plus padding and 2 px slack,
        // e.g. 3 circles at density 2 give 3·16 + 2·12 + 2 = 74 px before padding; max(0, …) keeps
        // zero circles from giving a negative gap.
        int width = (int) (getPaddingLeft() + getPaddingRight() + mCircleCount * 2 * mRadius
                + Math.max(0, mCircleCount - 1) * mSpacing + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = mCircleCount * 2 * mRadius + Math.max(0, mCircleCount - 1) * mSpacing;
        // Starts at the center of the first circle, offset so the whole row sits centered in the
        // padded width.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            if (i == mCurrent) {
                canvas.drawCircle(x, y, mRadius, mFillPaint);
            } else {
                canvas.drawCircle(x, y, mRadius, mStrokePaint);
            }
            x += 2 * mRadius + mSpacing;
        }
    }
}
