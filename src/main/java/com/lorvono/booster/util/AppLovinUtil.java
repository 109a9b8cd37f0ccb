package com.lorvono.booster.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.assistivetouchteam.cleaner.R;

/**
 * AppLovin MREC shown in its slot of a done screen's ad card (ads_native_block).
 */
public class AppLovinUtil {
    /**
     * Reports only the most recent request; each load clears it until its ad arrives.
     */
    public static boolean isMrectLoaded;

    public static void loadMrect(Activity context) {
        isMrectLoaded = false;
        FrameLayout container = (FrameLayout) context.findViewById(R.id.applovin_mrec_container);
        AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.MREC, context);
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                isMrectLoaded = true;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
            }
        });
        container.addView(adView);
        adView.loadNextAd();
    }

    /**
     * Hides the MREC slot, so the Facebook native ad takes its place.
     */
    public static void hideMrect(Activity context) {
        context.findViewById(R.id.applovin_mrec_container).setVisibility(View.GONE);
    }
}
