/*
 * Activity base class exposing a vas3G field, initially null, and a static cancel-subscription
 * hook that takes a Purchase and a receiver but has an empty body.
 */
package android.padidar.madarsho.Adapters;

import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.support.v7.app.AppCompatActivity;

import com.android.billingclient.util.Purchase;
import com.zalsavik.vas3gapi.Vas3G;

public class Vas3gActivityAdapter extends AppCompatActivity {
    public com.zalsavik.vas3gapi.Vas3G vas3G = null;

    public static void HandleCharkhooneHelperCancelSubscription(Vas3gActivityAdapter ctx, Purchase p, IRemoteDataReceiver receiver) {
    }
}
