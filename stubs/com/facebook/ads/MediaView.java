/*
 * Stand-in for the Facebook Audience Network's MediaView, not the SDK itself: an empty view
 * where the ad's image or video would go.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
