/*
 * A CheckBox variant whose checked box is tinted with bg_junk_clean and whose empty box uses
 * checkbox_color_uncheck, with setChecked picking the icon for each state. initView builds both
 * drawables once per view and finishes by unchecking the box.
 */
package com.lorvono.booster.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.assistivetouchteam.cleaner.R;

public class ExtendCheckBoxJunk extends CheckBox {
    private Drawable cbDrawableOn;
    private Drawable cbDrawableOff;

    public ExtendCheckBoxJunk(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public ExtendCheckBoxJunk(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ExtendCheckBoxJunk(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExtendCheckBoxJunk(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        cbDrawableOn = ContextCompat.getDrawable(context, R.drawable.ic_check_box_white_24dp);
        cbDrawableOff = ContextCompat.getDrawable(context, R.drawable.ic_check_box_outline_blank_white_24dp);

        // SRC_ATOP keeps each icon's outline and replaces only its color, so the two states differ
        // in both shape and tint.
        cbDrawableOn.setColorFilter(getResources().getColor(R.color.bg_junk_clean), PorterDuff.Mode.SRC_ATOP);
        cbDrawableOff.setColorFilter(getResources().getColor(R.color.checkbox_color_uncheck), PorterDuff.Mode.SRC_ATOP);

        setButtonDrawable(cbDrawableOn);
        // This runs after construction, so android:checked from a layout is always overridden to
        // false.
        setChecked(false);
    }

    /**
     * Swaps the icon first, then lets CompoundButton store the state and notify any checked-change
     * listener.
     */
    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            setButtonDrawable(cbDrawableOn);
        } else {
            setButtonDrawable(cbDrawableOff);
        }
        super.setChecked(checked);
    }

}
