/*
 * Stand-in for the Play Store billing library's listener, not the library itself.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
