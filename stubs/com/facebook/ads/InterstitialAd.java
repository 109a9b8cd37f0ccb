/*
 * Stand-in for the Facebook Audience Network's InterstitialAd, not the SDK itself: no network; a
 * request completes at once on the main looper. There is no full-screen ad to open here, so
 * show() only reports the ad as displayed and uses it up.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mListener != null) {
                    mListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        if (mListener != null) {
            mListener.onInterstitialDisplayed(this);
        }
    }

    public void destroy() {
        mLoaded = false;
        mListener = null;
    }
}
