/*
 * A RadioButton with filled and empty ring icons, both tinted progress_color, swapped in
 * setChecked. Unlike the checkbox views, initView keeps the state the button already has instead
 * of forcing it off, so a layout's checked attribute survives construction.
 */
package com.lorvono.booster.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.assistivetouchteam.cleaner.R;

public class ExtendRadioButton extends RadioButton {
    private Drawable cbDrawableOn;
    private Drawable cbDrawableOff;

    public ExtendRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public ExtendRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ExtendRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExtendRadioButton(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        cbDrawableOn = ContextCompat.getDrawable(context, R.drawable.ic_radio_button_checked_white_24dp);
        cbDrawableOff = ContextCompat.getDrawable(context, R.drawable.ic_radio_button_unchecked_white_24dp);

        // SRC_ATOP recolors the icons but keeps their shape, so the ring style alone tells checked
        // from unchecked.
        cbDrawableOn.setColorFilter(getResources().getColor(R.color.progress_color), PorterDuff.Mode.SRC_ATOP);
        cbDrawableOff.setColorFilter(getResources().getColor(R.color.progress_color), PorterDuff.Mode.SRC_ATOP);

        // The constructor's own setChecked ran before the drawables existed, so the icon is set
        // here from the current state.
        setButtonDrawable(isChecked() ? cbDrawableOn : cbDrawableOff);
    }

    /**
     * A RadioGroup unchecks the previous button by calling setChecked(false) on it, so the icon
     * also follows changes made by the group.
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
