/*
 * A TextView that applies the AppUtils.getTypefaceRobotoCond typeface in every constructor.
 * Because setTypeface runs after super has read the attributes, it overrides any typeface given in
 * XML or a style.
 */
package com.lorvono.booster.view.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvono.booster.util.AppUtils;

public class TvRobotoCond extends TextView {

    public TvRobotoCond(Context context) {
        super(context);
        setTypeface(AppUtils.getTypefaceRobotoCond(context));
    }

    public TvRobotoCond(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppUtils.getTypefaceRobotoCond(context));
    }

    public TvRobotoCond(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(AppUtils.getTypefaceRobotoCond(context));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TvRobotoCond(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTypeface(AppUtils.getTypefaceRobotoCond(context));
    }
}
