package com.garlenor.threeclicks.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garlenor.threeclicks.R;

/**
 * Ring-shaped progress indicator drawn as an arc of the view's largest square, starting at the
 * top.
 */
public class CustomCircularProgressBar extends View {

    /*
     * Member variables
     */
    private RectF mRectBounds;
    private Paint mPaint;
    private float mPercentage;
    private int mColor;
    private boolean mIsCounterclockwise;

    /*
     * Public API
     */
    public CustomCircularProgressBar(Context context) {
        super(context);
    }

    public CustomCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The stroke width comes from a dimension resource, so it is in pixels for the current
        // screen density.
        final int strokeWidth = (int) getResources().getDimension(R.dimen.custom_circular_progress_bar_stroke_width);

        // Size the bounding rectangle with a bit of padding to allow
        // for stroke width for full 360 degrees
        final int side = Math.min(w, h);
        // The stroke is inset on each side so the full circle stays inside the view. The circle
        // uses the shorter side, so a 200x120 view draws within a 120 square.
        mRectBounds = new RectF(strokeWidth, strokeWidth, side - strokeWidth, side - strokeWidth);

        // Setup the paint
        mPaint = new Paint();
        // mColor is applied here as well as in setColor, so a color set before layout survives the
        // paint being rebuilt.
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setAntiAlias(true);

        // Reset
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Calculate the number of degrees to punch out for the stroke.
        final float angle = 360 * mPercentage;
        // A negative sweep makes drawArc run counterclockwise.
        final float sweep = mIsCounterclockwise ? (-angle) : angle;

        // Draw the arc starting at the top of the circle.
        canvas.drawArc(mRectBounds, 270, sweep, false, mPaint);
    }

    /**
     * Set the progress to a specific value
     */
    public void setProgress(float percentage) {
        // The value is a fraction, so 0.5 draws a half ring and 1 a full ring. Values above 1 are
        // not clamped.
        mPercentage = percentage;
        invalidate();
    }

    /**
     * Set the colour to a specific value
     */
    public void setColor(int color) {
        mColor = color;

        // A new Paint is built, so the view can be recolored before onSizeChanged has ever created
        // one.
        final int strokeWidth = (int) getResources().getDimension(R.dimen.custom_circular_progress_bar_stroke_width);

        // Setup the paint
        mPaint = new Paint();
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setAntiAlias(true);

        invalidate();
    }

    public void setProgressCounterclockwise(boolean counterclockwise) {
        // The view is not invalidated here, so the direction only shows on the next redraw.
        mIsCounterclockwise = counterclockwise;
    }
}
