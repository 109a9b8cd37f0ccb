/*
 * Stand-in for the Facebook Audience Network's NativeAdListener, not the SDK itself.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
