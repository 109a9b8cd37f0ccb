/*
 * An ImageView that always shows the back-arrow icon tinted with the text_second color. Every
 * constructor ends in initView, so views built from code and from XML look the same.
 */
package com.lorvono.booster.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.assistivetouchteam.cleaner.R;

public class BackArrow extends ImageView {
    private Drawable cbDrawableOn;
    private Drawable cbDrawableOff;

    /**
     * The matching super constructor exists only from API level 21.
     */
    public BackArrow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public BackArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BackArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BackArrow(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        // SRC_ATOP keeps the icon's shape and paints it in the tint color.
        this.getDrawable().setColorFilter(getResources().getColor(R.color.text_second), PorterDuff.Mode.SRC_ATOP);
    }
}
