/*
 * A CheckBox used as an expand/collapse arrow: checked shows the expand-less arrow, unchecked the
 * expand-more arrow. Both arrows take the same check_box_color tint, so only the arrow's direction
 * shows the state. setChecked does the swap, and initView starts the view collapsed.
 */
package com.lorvono.booster.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.assistivetouchteam.cleaner.R;

public class ExtendExpandView extends CheckBox {
    private Drawable cbDrawableOn;
    private Drawable cbDrawableOff;

    public ExtendExpandView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public ExtendExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ExtendExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExtendExpandView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        cbDrawableOn = ContextCompat.getDrawable(context, R.drawable.ic_expand_less_white_24dp);
        cbDrawableOff = ContextCompat.getDrawable(context, R.drawable.ic_expand_more_white_24dp);

        cbDrawableOn.setColorFilter(getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);
        cbDrawableOff.setColorFilter(getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);

        setButtonDrawable(cbDrawableOn);
        // Starts every view unchecked, so the expand-more arrow shows first even if the layout
        // sets checked.
        setChecked(false);
    }

    /**
     * CompoundButton's toggle calls setChecked, so a click swaps the arrow just as a direct
     * setChecked call does.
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
