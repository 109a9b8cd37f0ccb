package com.lorvono.booster.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * AdMob native advanced ad shown in the AdMob slot of a done screen's ad card (ads_native_block).
 */
public class AdmobNativeAdvanceUtils {
    /**
     * Reports only the most recent request; each refresh clears it until its ad arrives.
     */
    public static boolean isNativeAdsLoaded;

    /**
     * isMain gives the ad the main screen's darker background, as FbAdsUtil does.
     */
    public static void refreshAd(final Activity context, final boolean isMain) {
        isNativeAdsLoaded = false;
        AdLoader adLoader = new AdLoader.Builder(context, "YOUR_ADMOB_NATIVE_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        isNativeAdsLoaded = true;
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) context.findViewById(R.id.admob_native_ad_view);
                        adView.setHeadlineView(adView.findViewById(R.id.admob_native_headline));
                        adView.setBodyView(adView.findViewById(R.id.admob_native_body));
                        adView.setCallToActionView(adView.findViewById(R.id.admob_native_call_to_action));
                        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                        ((TextView) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                        adView.setNativeAd(unifiedNativeAd);
                        if (isMain) {
                            adView.setBackgroundColor(context.getResources().getColor(R.color.main_darker_color));
                        }
                        adView.setVisibility(View.VISIBLE);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Hides the AdMob slot, so the Facebook native ad takes its place.
     */
    public static void hideNativeAdvance(Activity context) {
        context.findViewById(R.id.admob_native_container).setVisibility(View.GONE);
    }
}
