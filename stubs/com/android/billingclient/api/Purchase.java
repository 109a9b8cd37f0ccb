/*
 * Stand-in for the Play Store billing library's purchase, not the library itself. The stand-in
 * store never makes one.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final List<String> skus;

    Purchase(List<String> skus) {
        this.skus = skus;
    }

    public List<String> getSkus() {
        return skus;
    }
}
