/*
 * Stand-in for the Facebook Audience Network's AdIconView, not the SDK itself: an empty view
 * where the ad's icon would go.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
