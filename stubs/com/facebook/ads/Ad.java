/*
 * Stand-in for the Facebook Audience Network's Ad type, not the SDK itself: any ad that a
 * listener reports.
 */
package com.facebook.ads;

public interface Ad {
}
