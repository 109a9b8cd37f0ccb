package com.lorvono.booster.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.assistivetouchteam.cleaner.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitial and banner. The banner sits beside the Facebook one in ads_banner_block and
 * gives way to it once the Facebook banner loads.
 */
public class AdsUtil {
    private static InterstitialAd interstitialAd;

    /**
     * Keeps one interstitial for every screen and requests it again only when it is neither
     * loaded nor loading.
     */
    public static void loadADsIfNeed(Activity context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        }
        if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The Activity layout must include ads_banner_block. The banner shows in its container as
     * soon as it loads.
     */
    public static void loadAdsBanner(Activity context) {
        FrameLayout container = (FrameLayout) context.findViewById(R.id.admob_banner_container);
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Hides the whole banner block, the Facebook and the AdMob banner together.
     */
    public static void hideAdsBannerContainer(Activity context) {
        View block = (View) context.findViewById(R.id.adViewContainer).getParent();
        block.setVisibility(View.GONE);
    }

    /**
     * Hides the AdMob banner only, so the Facebook banner takes its place.
     */
    public static void hideAdsBanner(Activity context) {
        context.findViewById(R.id.admob_banner_container).setVisibility(View.GONE);
    }

    public static void hideAdsBanner(View rootView) {
        rootView.findViewById(R.id.admob_banner_container).setVisibility(View.GONE);
    }

    /**
     * Hides the AdMob slot of a done screen's ad card, so the Facebook native ad takes its place.
     */
    public static void hideAdsNativeDone(Activity context) {
        AdmobNativeAdvanceUtils.hideNativeAdvance(context);
    }
}
