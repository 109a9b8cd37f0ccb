package com.lorvono.booster.view.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.assistivetouchteam.cleaner.R;

/**
 * Shows a view over other apps as a window overlay and lets the user drag it. While it is being
 * dragged, its moving container replaces the normal one and a trash icon shows at the bottom of
 * the screen; dropping the view on the trash tells the listener to finish.
 */
public class FloatingViewManager {

    private final FloatingViewListener mListener;
    private final WindowManager mWindowManager;
    private final DisplayMetrics mMetrics = new DisplayMetrics();
    private final int mTouchSlop;

    private final ImageView mTrashView;
    private final WindowManager.LayoutParams mTrashParams;
    private final int mTrashSize;

    private View mFloatingView;
    private WindowManager.LayoutParams mFloatingParams;
    private Options mOptions;
    private View mNormalContainer;
    private View mMovingContainer;

    // Where the finger went down, and where the view was then, in screen pixels.
    private float mDownRawX, mDownRawY;
    private int mDownX, mDownY;
    private boolean mIsMoving;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mListener = listener;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mTrashSize = context.getResources().getDimensionPixelSize(R.dimen.floating_trash_size);
        mTrashView = new ImageView(context);
        mTrashView.setVisibility(View.GONE);
        mTrashParams = createLayoutParams(mTrashSize, mTrashSize);
        // The trash only shows where the view may be dropped; it never takes touches itself.
        mTrashParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Bottom centre of the screen.
        mTrashParams.x = (mMetrics.widthPixels - mTrashSize) / 2;
        mTrashParams.y = mMetrics.heightPixels - mTrashSize * 2;
    }

    public void setActionTrashIconImage(int resId) {
        mTrashView.setImageResource(resId);
    }

    /**
     * Adds the trash icon (hidden) and then the view, so the view is drawn above the trash. The
     * view starts at the left edge, half way down the screen.
     */
    public void addViewToWindow(View view, Options options) {
        mFloatingView = view;
        mOptions = options;
        mFloatingParams = createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mFloatingParams.x = 0;
        mFloatingParams.y = mMetrics.heightPixels / 2;
        mFloatingView.setOnTouchListener(mOnTouchListener);
        mWindowManager.addView(mTrashView, mTrashParams);
        mWindowManager.addView(mFloatingView, mFloatingParams);
    }

    /**
     * The normal container shows while the view rests, the moving one while it is dragged.
     */
    public void addViewContainer(View normal, View moving) {
        mNormalContainer = normal;
        mMovingContainer = moving;
        setMoving(false);
    }

    public void removeAllViewToWindow() {
        mWindowManager.removeViewImmediate(mFloatingView);
        mWindowManager.removeViewImmediate(mTrashView);
    }

    @SuppressWarnings("deprecation")
    private WindowManager.LayoutParams createLayoutParams(int width, int height) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    private void setMoving(boolean moving) {
        mNormalContainer.setVisibility(moving ? View.GONE : View.VISIBLE);
        mMovingContainer.setVisibility(moving ? View.VISIBLE : View.GONE);
        mTrashView.setVisibility(moving ? View.VISIBLE : View.GONE);
        Drawable trash = mTrashView.getDrawable();
        if (trash instanceof Animatable) {
            if (moving) {
                ((Animatable) trash).start();
            } else {
                ((Animatable) trash).stop();
            }
        }
    }

    /**
     * Keeps the view on screen, except that it may pass each edge by overMargin pixels.
     */
    private void moveTo(int x, int y) {
        int margin = mOptions.overMargin;
        mFloatingParams.x = Math.max(-margin, Math.min(x, mMetrics.widthPixels - mFloatingView.getWidth() + margin));
        mFloatingParams.y = Math.max(-margin, Math.min(y, mMetrics.heightPixels - mFloatingView.getHeight() + margin));
        mWindowManager.updateViewLayout(mFloatingView, mFloatingParams);
    }

    /**
     * A circular view (shape 1.0f) is on the trash when the two circles touch; any other shape
     * when the two rectangles overlap.
     */
    private boolean isOverTrash() {
        int width = mFloatingView.getWidth();
        int height = mFloatingView.getHeight();
        if (mOptions.shape == 1.0f) {
            float dx = (mFloatingParams.x + width / 2f) - (mTrashParams.x + mTrashSize / 2f);
            float dy = (mFloatingParams.y + height / 2f) - (mTrashParams.y + mTrashSize / 2f);
            return Math.hypot(dx, dy) <= Math.min(width, height) / 2f + mTrashSize / 2f;
        }
        return mFloatingParams.x < mTrashParams.x + mTrashSize && mTrashParams.x < mFloatingParams.x + width
                && mFloatingParams.y < mTrashParams.y + mTrashSize && mTrashParams.y < mFloatingParams.y + height;
    }

    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                    mDownX = mFloatingParams.x;
                    mDownY = mFloatingParams.y;
                    mIsMoving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownRawX;
                    float dy = event.getRawY() - mDownRawY;
                    // A finger that stays within the touch slop is still a tap.
                    if (!mIsMoving && Math.hypot(dx, dy) < mTouchSlop) {
                        break;
                    }
                    if (!mIsMoving) {
                        mIsMoving = true;
                        setMoving(true);
                    }
                    moveTo(mDownX + (int) dx, mDownY + (int) dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIsMoving) {
                        mIsMoving = false;
                        boolean onTrash = event.getAction() == MotionEvent.ACTION_UP && isOverTrash();
                        setMoving(false);
                        if (onTrash) {
                            mListener.onFinishFloatingView();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * How the floating view is shown.
     */
    public static class Options {
        /**
         * 1.0f for a circular view; any other value is taken as a rectangle. It decides when the
         * view counts as dropped on the trash.
         */
        public float shape;
        /**
         * Pixels the view may be dragged past each edge of the screen.
         */
        public int overMargin;
    }
}
