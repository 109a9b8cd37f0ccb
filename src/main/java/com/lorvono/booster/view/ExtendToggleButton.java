/*
 * A ToggleButton that shows its state by tinting its background: check_box_color_checked when on,
 * checkbox_color_uncheck when off. Each constructor calls initView, which turns the button off.
 */
package com.lorvono.booster.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.assistivetouchteam.cleaner.R;

public class ExtendToggleButton extends ToggleButton {

    public ExtendToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public ExtendToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ExtendToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExtendToggleButton(Context context) {
        super(context);
        initView();
    }


    private void initView() {
        this.setChecked(false);
    }

    /**
     * The background filter is set before super.setChecked updates the state. Every path that goes
     * through setChecked, toggle included, therefore recolors the whole background.
     */
    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            getBackground().setColorFilter(getResources().getColor(R.color.check_box_color_checked), PorterDuff.Mode.SRC_ATOP);
        } else {
            getBackground().setColorFilter(getResources().getColor(R.color.checkbox_color_uncheck), PorterDuff.Mode.SRC_ATOP);
        }
        super.setChecked(checked);
    }
}
