/*
 * Draws a progress ring sized to the view's shorter side. Each setter stores its value or color
 * and calls invalidate, and onDraw recomputes the ring's bounds from the current size on every
 * pass, so the view follows layout changes without extra state.
 */
package com.lorvono.booster.customprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.assistivetouchteam.cleaner.R;

/**
 * A ring that fills clockwise from the top with its progress (0 to 1) over a background ring, with
 * a short marker line across the ring at the marker progress. "progress" is the property the done
 * screens animate.
 */
public class HoloCircularProgressBar extends View {

    /**
     * Fractions of a full turn; values are not clamped here.
     */
    private float mProgress = 0f;
    private float mMarkerProgress = 0f;
    private float mStrokeWidth;
    private Paint mProgressPaint;
    private Paint mBackgroundPaint;
    private Paint mMarkerPaint;
    private RectF mCircleBounds = new RectF();

    public HoloCircularProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mStrokeWidth = context.getResources().getDimension(R.dimen.boost_ring_stroke);
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(context.getResources().getColor(R.color.button_blue_normal));
        // The copies take antialiasing, stroke style and width from the progress paint; only the
        // color, and for the marker the width, differ.
        mBackgroundPaint = new Paint(mProgressPaint);
        mBackgroundPaint.setColor(context.getResources().getColor(R.color.boost_ring_background));
        mMarkerPaint = new Paint(mProgressPaint);
        mMarkerPaint.setStrokeWidth(mStrokeWidth / 3);
        mMarkerPaint.setColor(context.getResources().getColor(R.color.dark_icon_color));
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        mMarkerProgress = markerProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so taking one stroke off the diameter keeps half a
        // stroke inside each edge. Example: 200 by 300 with a 20 px stroke gives diameter 180,
        // left 10, top 60.
        float diameter = Math.min(getWidth(), getHeight()) - mStrokeWidth;
        float left = (getWidth() - diameter) / 2;
        float top = (getHeight() - diameter) / 2;
        mCircleBounds.set(left, top, left + diameter, top + diameter);
        // The full background ring is drawn first so the progress arc covers it.
        canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundPaint);
        // -90 degrees is the top of the ring.
        canvas.drawArc(mCircleBounds, -90, mProgress * 360, false, mProgressPaint);

        // Same origin as the arc: marker progress 0.25 gives 0 degrees, the 3 o'clock point.
        double angle = Math.toRadians(mMarkerProgress * 360 - 90);
        float radius = diameter / 2;
        float cx = mCircleBounds.centerX();
        float cy = mCircleBounds.centerY();
        // The line runs from one stroke inside to one stroke outside the centre radius, crossing
        // the ring, whose band reaches only half a stroke each way.
        canvas.drawLine(cx + (float) Math.cos(angle) * (radius - mStrokeWidth),
                cy + (float) Math.sin(angle) * (radius - mStrokeWidth),
                cx + (float) Math.cos(angle) * (radius + mStrokeWidth),
                cy + (float) Math.sin(angle) * (radius + mStrokeWidth), mMarkerPaint);
    }
}
