// Stand-in for the in-app billing helper classes (not served here): only the members this app calls.
package com.android.billingclient.util;

/**
 * One owned item as the store reports it. The stand-in store never sells anything, so no
 * Purchase is ever handed to the app.
 */
public class Purchase {

    private String sku;
    private String orderId;
    private String token;
    private String developerPayload;
    private String msisdn;
    private long purchaseTime;

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * The buyer's phone number, as the store records it.
     */
    public String getMSISDN() {
        return msisdn;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
