// Stand-in for the in-app billing helper classes (not served here): only the members this app calls.
package com.android.billingclient.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    /**
     * Null when the sku is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * Forgets the purchase locally, e.g. after it has been cancelled.
     */
    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
