/*
 * Stand-in for the AppLovin SDK's AppLovinAdSize, not the SDK itself.
 */
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize MREC = new AppLovinAdSize();
}
