/*
 * Loads one start-up interstitial ad and shows it as soon as the SDK reports it loaded, with no
 * separate show call needed from the caller. The static interstitialAd field holds the current ad:
 * each load destroys and clears the previous one first, so at most one ad is held at a time.
 * Dismissal and errors leave the reference in place.
 */
package com.lorvono.booster.util;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FbAdsUtilStart {
    private static InterstitialAd interstitialAd;
    public static boolean isShowOnLoaded;

    public static void loadInterstitialAd(final Context context) {
        isShowOnLoaded = false;
        // Releasing the earlier ad before replacing the reference keeps its listener from firing a
        // stale show() on the new instance.
        destroyInterstitialAd();
        interstitialAd = new InterstitialAd(context, "YOUR_FB_START_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded; show it right away
                FbAdsUtilStart.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
    }

    public static void destroyInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Returns true whenever a loaded ad was held, even if show() threw, because the exception is
     * only printed. It returns false when no ad is held or the ad is not loaded yet.
     */
    public static boolean show() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            try {
                interstitialAd.show();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }
}
