/*
 * Stand-in for the Facebook Audience Network's AdChoicesView, not the SDK itself: a small
 * "AdChoices" label.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
        setBackgroundColor(Color.WHITE);
    }
}
