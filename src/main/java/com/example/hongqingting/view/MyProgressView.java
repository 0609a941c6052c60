/*
 * Custom view that draws a ring arc for a progress value. Callers set the public centre and radius
 * fields, then call setProgress, which stores the value and invalidates so that onDraw repaints.
 * The arc starts at the top and sweeps clockwise in proportion to progress, clamped to 300.
 */
package com.example.hongqingting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 长按结束时的圆环进度：以 (mXCenter, mYCenter) 为圆心、mRadius 为半径，
 * 按进度(满值 300)画圆弧
 */
public class MyProgressView extends View {
    private static final int MAX_PROGRESS = 300;
    /**
     * Public so the owner can place the ring; changes show only at the next invalidate, for
     * example from setProgress.
     */
    public float mRadius;
    public int mXCenter;
    public int mYCenter;
    private int mProgress;
    private Paint mRingPaint;
    private RectF mOval = new RectF();

    public MyProgressView(Context context) {
        this(context, null);
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setColor(0xFF1EC08C);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // 10 dp converted to pixels, so the stroke has the same physical width at any screen
        // density.
        mRingPaint.setStrokeWidth(10 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both progress and radius are positive.
        if (mProgress > 0 && mRadius > 0) {
            int progress = Math.min(mProgress, MAX_PROGRESS);
            mOval.set(mXCenter - mRadius, mYCenter - mRadius, mXCenter + mRadius, mYCenter + mRadius);
            // -90 degrees is twelve o'clock; progress 150 sweeps 360 * 150 / 300 = 180 degrees,
            // the right half of the ring.
            canvas.drawArc(mOval, -90, 360f * progress / MAX_PROGRESS, false, mRingPaint);
        }
    }
}
