/*
 * Builds, in every constructor, three hidden circle views centred at boost_ripple_size and one
 * AnimatorSet that scales each from 1 to 4 times while fading it to transparent. All circles draw
 * with one shared Paint. Nothing moves until startRippleAnimation shows the circles and starts the
 * set, which then loops forever.
 */
package com.lorvono.booster.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.assistivetouchteam.cleaner.R;

import java.util.ArrayList;

/**
 * RelativeLayout that draws, behind its own children, circles from its centre which grow and fade
 * out one after another once startRippleAnimation is called.
 */
public class RippleBackground extends RelativeLayout {

    /**
     * Also sets the stagger: with 3 circles and 3000 ms, the delays come to 0, 1000 and 2000 ms,
     * so a new ring starts every second.
     */
    private static final int RIPPLE_COUNT = 3;
    private static final int RIPPLE_DURATION = 3000;
    private static final float RIPPLE_SCALE = 4.0f;

    /**
     * Shared by every RippleView's onDraw, so one colour change here recolours all circles.
     */
    private Paint mPaint;
    private ArrayList<RippleView> mRippleViews = new ArrayList<>();
    private AnimatorSet mAnimatorSet;

    public RippleBackground(Context context) {
        super(context);
        initView(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(context.getResources().getColor(R.color.boost_ripple));

        int size = (int) context.getResources().getDimension(R.dimen.boost_ripple_size);
        ArrayList<Animator> animatorList = new ArrayList<>();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleView rippleView = new RippleView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            // Added before the children from XML are inflated, so the circles stay behind them.
            addView(rippleView, params);
            // Kept hidden until startRippleAnimation, so the unscaled circles never show at rest.
            rippleView.setVisibility(INVISIBLE);
            mRippleViews.add(rippleView);
            // Each circle starts a third of the duration after the one before.
            long delay = (long) i * RIPPLE_DURATION / RIPPLE_COUNT;
            // ScaleX and ScaleY go from 1 to 4 and Alpha from 1 to 0, all with the same delay, so
            // each circle grows and fades as one.
            animatorList.add(rippleAnimator(rippleView, "ScaleX", 1.0f, RIPPLE_SCALE, delay));
            animatorList.add(rippleAnimator(rippleView, "ScaleY", 1.0f, RIPPLE_SCALE, delay));
            animatorList.add(rippleAnimator(rippleView, "Alpha", 1.0f, 0f, delay));
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.playTogether(animatorList);
    }

    private ObjectAnimator rippleAnimator(View target, String property, float from, float to, long delay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, from, to);
        // The start delay applies only before the first run; each repeat restarts straight away at
        // scale 1 and full alpha, so the stagger between circles lasts through every loop.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(RIPPLE_DURATION);
        return animator;
    }

    public void startRippleAnimation() {
        for (RippleView rippleView : mRippleViews) {
            rippleView.setVisibility(VISIBLE);
        }
        mAnimatorSet.start();
    }

    private class RippleView extends View {

        public RippleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The view is square, so (radius, radius) is its centre; scaling about the default
            // centre pivot makes each circle grow from the layout's centre.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(radius, radius, radius, mPaint);
        }
    }
}
