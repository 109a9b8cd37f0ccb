/*
 * Stand-in for Google AdMob's AdRequest, not the SDK itself.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
