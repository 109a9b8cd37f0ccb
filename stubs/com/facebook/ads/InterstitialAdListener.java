/*
 * Stand-in for the Facebook Audience Network's InterstitialAdListener, not the SDK itself.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
