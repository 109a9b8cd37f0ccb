package com.lorvono.booster.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one interstitial and one native ad in static fields shared by every screen. Each load
 * replaces the shared reference, so the show and check methods only ever see the most recent
 * request.
 */
public class FbAdsUtil {
    private static InterstitialAd interstitialAd;
    private static NativeAd nativeAd;

    public static void loadInterstitialAd(final Activity context) {
        // Any earlier instance is destroyed before it is replaced. The listener below keeps the
        // Activity passed to this call.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(context, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Load the next interstitial once this one is dismissed
                loadInterstitialAd(context);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The failed ad is dropped, so the next loadAdIfNeed requests a new one.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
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

    /**
     * Creates an ad only when none is held. A failed or destroyed ad is no longer held; otherwise
     * new ads come only from the reload on dismissal.
     */
    public static void loadAdIfNeed(Activity context) {
        if (interstitialAd == null) {
            loadInterstitialAd(context);
        }
    }

    /**
     * The static reference is cleared after destroy, so a later loadAdIfNeed creates a new ad.
     */
    public void destroyInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Returns false when no ad was requested or it has not finished loading, so callers can fall
     * back to another screen or unit.
     */
    public static boolean showIntersititialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The Activity layout must contain a RelativeLayout with id adViewContainer; otherwise the
     * cast or addView throws. Each call adds one more AdView to that container.
     */
    public static void loadBannerAd(final Activity context) {
        final RelativeLayout container = (RelativeLayout) context.findViewById(R.id.adViewContainer);
        final AdView adView = new AdView(context, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_320_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
// code in here runs if ads load

                AdsUtil.hideAdsBanner(context);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        container.addView(adView);

        // Request an ad
        adView.loadAd();
    }

    /**
     * Same as the Activity overload, but the container is looked up under rootView. The Activity
     * is only used to build the AdView.
     */
    public static void loadBannerAd(final View rootView, final Activity context) {
        final RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.adViewContainer);
        final AdView adView = new AdView(context, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_320_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdsUtil.hideAdsBanner(rootView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        container.addView(adView);

        // Request an ad
        adView.loadAd();
    }

    /**
     * A missing container is ignored through the caught NullPointerException. A view with that id
     * that is not a RelativeLayout still throws ClassCastException.
     */
    public static void hideBannerAd(Activity activity) {
        try {
            RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.adViewContainer);
            container.setVisibility(View.GONE);
        } catch (NullPointerException e) {

        }
    }

    /**
     * isMain selects the main placement and layout with the darker background; otherwise the
     * applock placement and layout are used. Both variants, and the MREC overload, share the
     * static nativeAd.
     */
    public static void loadNativeAd(final Activity context, boolean isMain) {
        // Instantiate a NativeAd object. Otherwise known as initializing the native ad.
        nativeAd = new NativeAd(context, "YOUR_FB_NATIVE_PLACEMENT_ID");
        if (!isMain) {
            // For the applock case, the NativeAd created just above is replaced before any
            // listener is set or load requested.
            nativeAd = new NativeAd(context, "YOUR_FB_NATIVE_APPLOCK_PLACEMENT_ID");
        }
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // nativeAd is shared and may have been replaced by a newer request before this one
                // finished. Stale callbacks are dropped so an older ad never fills the container.
                if (ad != nativeAd) {
                    return;
                }
                // Add the Ad view into the ad container.
                LinearLayout nativeAdContainer = (LinearLayout) context.findViewById(R.id.native_ads_container);
                // The container's parent may have been hidden earlier, so it is made visible
                // before the ad is added.
                View containerParent = (View) nativeAdContainer.getParent();
                containerParent.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflate the Ad view.
                FrameLayout adView = (FrameLayout) inflater.inflate(R.layout.custom_native_ads, nativeAdContainer, false);

                if (!isMain) {
                    // The applock layout replaces the main inflation, which is discarded.
                    adView = (FrameLayout) inflater.inflate(R.layout.custom_native_ads_applock, nativeAdContainer, false);
                }

                nativeAdContainer.setVisibility(View.VISIBLE);
                // Clears earlier ad views so repeated loads show one ad, not a stack.
                nativeAdContainer.removeAllViews();

                nativeAdContainer.addView(adView);

                if (isMain) {
                    View background = adView.findViewById(R.id.ad_unit_content);
                    background.setBackgroundColor(context.getResources().getColor(R.color.main_darker_color));
                }


                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                // Body text is trimmed here, unlike in the MREC overload.
                nativeAdBody.setText(nativeAd.getAdBodyText().trim());

                // Added as an extra child of the FrameLayout, so it is drawn over the inflated
                // content.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adView.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                // Only the title and call-to-action react to clicks. Media and icon are passed
                // separately to the registration call.
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

                // These run only after a successful render. On error nothing here hides the other
                // units.
                AdsUtil.hideAdsNativeDone(context);

                AdmobNativeAdvanceUtils.hideNativeAdvance(context);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * MREC variant. It always uses custom_native_ads with no background change, and also calls
     * AppLovinUtil.hideMrect. Calling either loadNativeAd overload makes a still-pending load from
     * the other be ignored.
     */
    public static void loadNativeAd(final Activity context) {
        // Instantiate a NativeAd object. Otherwise known as initializing the native ad.
        nativeAd = new NativeAd(context, "YOUR_FB_NATIVE_MREC_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (ad != nativeAd) {
                    return;
                }
                // Add the Ad view into the ad container.
                LinearLayout nativeAdContainer = (LinearLayout) context.findViewById(R.id.native_ads_container);
                View containerParent = (View) nativeAdContainer.getParent();
                containerParent.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflate the Ad view.
                FrameLayout adView = (FrameLayout) inflater.inflate(R.layout.custom_native_ads, nativeAdContainer, false);
                nativeAdContainer.setVisibility(View.VISIBLE);
                nativeAdContainer.removeAllViews();

                nativeAdContainer.addView(adView);

                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());

                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adView.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

                AdsUtil.hideAdsNativeDone(context);

                AdmobNativeAdvanceUtils.hideNativeAdvance(context);
                AppLovinUtil.hideMrect(context);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Reports only the most recently requested native ad. It returns false when none was ever
     * requested.
     */
    public static boolean isNativeAdsLoaded() {
        if (nativeAd != null) {
            return nativeAd.isAdLoaded();
        }
        return false;
    }
}
