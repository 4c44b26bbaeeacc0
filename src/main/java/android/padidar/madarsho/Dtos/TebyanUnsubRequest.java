/*
 * Builds the body of an unsubscribe request from the stored phone number, the app's package name
 * and a purchase's SKU and token.
 */
package android.padidar.madarsho.Dtos;

import android.content.Context;
import android.padidar.madarsho.Utility.CharkhooneHelper;

import com.android.billingclient.util.Purchase;

public class TebyanUnsubRequest {
    public String securityToken;
    public String serviceId;
    public String phoneNumber;
    public String packageName;
    public String subscriptionId;
    public String token;
    public String access_token;

    public TebyanUnsubRequest() {
        securityToken = "YOUR_SECURITY_TOKEN";
        serviceId = "YOUR_SERVICE_ID";
        access_token = "YOUR_ACCESS_TOKEN";
    }

    public TebyanUnsubRequest(Context context, Purchase purchase){
        this.phoneNumber = prepare(CharkhooneHelper.getPhone(context));
        this.packageName = context.getPackageName();
        this.subscriptionId = purchase.getSku();
        this.token = purchase.getToken();
        securityToken = "YOUR_SECURITY_TOKEN";
        serviceId = "YOUR_SERVICE_ID";
        access_token = "YOUR_ACCESS_TOKEN";
    }

    /**
     * Swaps a leading "0" for "98" only when the number starts with "09". For example, "09"
     * followed by nine digits becomes "989" followed by those digits; other numbers pass through
     * unchanged.
     */
    private String prepare(String phone){
        if (phone.startsWith("09"))
            return "98" + phone.substring(1);
        return phone;
    }
}
