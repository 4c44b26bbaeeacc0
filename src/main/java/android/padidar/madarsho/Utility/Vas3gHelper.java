/*
 * Shows an about dialog whose text is fetched from the Vas3G message API, and sends a purchase's
 * phone number and order id to ActivateByPhone on the analytics client. Both network calls run
 * asynchronously, and their error callbacks do nothing, so failures give no feedback.
 */
package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.R;
import android.widget.TextView;

import com.android.billingclient.util.Purchase;
import com.zalsavik.vas3gapi.Vas3G;
import com.zalsavik.vas3gapi.callback.ErrorType;
import com.zalsavik.vas3gapi.callback.MessageCallback;
import com.zalsavik.vas3gapi.entity.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Vas3gHelper {

    public static void showAboutUsDialog(final Activity activity, Vas3G vas3G) {
        // The dialog is shown before the request so it opens at once; the text view is filled in
        // later when the callback arrives, and on error it keeps whatever the layout holds.
        final Dialog aboutUs = DialogMaker.createLongerDialog(activity, R.layout.about_us_dialog);
        aboutUs.show();

        vas3G.api().getMessage("about", new MessageCallback() {
            @Override
            public void success(String message, Result info) {
                // A reply containing "not defined" is replaced by the bundled aboutus_text
                // resource; any other reply is shown as it came.
                if (message != null && message.contains("not defined"))
                    ((TextView) aboutUs.findViewById(R.id.aboutUsText)).setText(
                            activity.getResources().getString(R.string.aboutus_text)
                    );
                else
                    ((TextView) aboutUs.findViewById(R.id.aboutUsText)).setText(message);
            }

            @Override
            public void error(ErrorType error, String message, Result info) {

            }
        });
    }

    public static void handleZalsavikActivation(Context context, Purchase purchase) {
        String msisdn = purchase.getMSISDN();
        // Turns an international number into local form, for example "989121234567" becomes
        // "09121234567"; numbers without the "98" prefix pass through unchanged.
        if (msisdn.startsWith("98"))
            msisdn = "0" + msisdn.substring(2);
        NetworkManager.with(context).analyticsClient().ActivateByPhone(msisdn,purchase.getOrderId()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }
}
