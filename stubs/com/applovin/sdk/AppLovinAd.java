/*
 * Stand-in for the AppLovin SDK's AppLovinAd, not the SDK itself.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
