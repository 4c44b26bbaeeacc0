/*
 * Wraps in-app billing and subscription cancellation, and keeps the subscriber's phone and
 * username in the "char-par" preference group. getHelper builds an IabHelper and hands it over
 * only after setup succeeds. getPurchase either uses the helper it is given or gets one through
 * getHelper, then queries inventory for a SKU; destroyHelper disposes a helper. cancelSubscription
 * picks a deregistration route from build flags, and getUsernameAsync derives a login name from
 * the stored phone. Outcomes reach callers through IRemoteDataReceiver callbacks, not return
 * values.
 */
package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.padidar.madarsho.Dtos.TebyanUnsubRequest;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Singletons.SecurityService;
import android.util.Log;

import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.Purchase;
import com.zalsavik.vas3gapi.Vas3G;
import com.zalsavik.vas3gapi.callback.DeregisterCallback;
import com.zalsavik.vas3gapi.entity.Vas3gService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CharkhooneHelper {

    /**
     * Keys and SKUs come from MyBuildManager, so each build flavor supplies its own values.
     */
    public static String getPublicKey()
    {
        return MyBuildManager.getCharkhoonePublicKey();
    }

    public static String getSubscriptionSku()
    {
        return MyBuildManager.getSubscriptionSku();
    }

    public static String getShokoofeSku500()
    {
        return MyBuildManager.getShokoofeSku500();
    }

    public static String getShokoofeSku1000()
    {
        return MyBuildManager.getShokoofeSku1000();
    }

    /**
     * Delivers the Purchase for the SKU, or a failure message. It sends "no such purchase found"
     * when the inventory lacks it and "failed to query inventory" when the query fails. When a
     * helper had to be created and its setup failed, the message is "failed to get helper". Both
     * branches use the same inventory handling; only the source of the helper differs.
     */
    public static void getPurchase(final IabHelper iabHelper,final Context context,final String sku,final IRemoteDataReceiver remoteDataReceiver) {
        if (iabHelper == null)
        {
            // The helper created here serves only this query and is not handed back to the caller.
            getHelper(context, new IRemoteDataReceiver() {
                @Override
                public void OnSuccess(Object result) {
                    if (result instanceof IabHelper)
                    {
                        try {
                            ((IabHelper)result).queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
                            {
                                @Override
                                public void onQueryInventoryFinished(final com.android.billingclient.util.IabResult iabResult, final com.android.billingclient.util.Inventory inventory) {
                                    if (iabResult.isSuccess()) {
                                        Purchase purchase = inventory.getPurchase(sku);
                                        if (purchase != null)
                                        {
                                            remoteDataReceiver.OnSuccess(purchase);
                                        }
                                        else
                                        {
                                            remoteDataReceiver.OnFailure(null,"no such purchase found");
                                        }
                                    }
                                    else
                                    {
                                        remoteDataReceiver.OnFailure(null,"failed to query inventory");
                                    }
                                }

                            });
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void OnFailure(Object result, String error) {
                    remoteDataReceiver.OnFailure(null,"failed to get helper");
                }

                @Override
                public boolean isIrrelevant() {
                    return (context == null);
                }
            });
        }
        else
        {
            try {
                // Uses the caller's helper directly, so it is expected to have finished setup, as
                // helpers from getHelper have.
                iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
                {
                    @Override
                    public void onQueryInventoryFinished(final com.android.billingclient.util.IabResult iabResult, final com.android.billingclient.util.Inventory inventory) {
                        if (iabResult.isSuccess()) {
                            Purchase purchase = inventory.getPurchase(sku);
                            if (purchase != null)
                            {
                                remoteDataReceiver.OnSuccess(purchase);
                            }
                            else
                            {
                                remoteDataReceiver.OnFailure(null,"no such purchase found");
                            }
                        }
                        else
                        {
                            remoteDataReceiver.OnFailure(null,"failed to query inventory");
                        }
                    }

                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a billing helper with the build's public key and starts its setup. The receiver gets
     * the helper only once setup succeeds; otherwise it gets "failed to get helper".
     */
    public static void getHelper(final Context context,final IRemoteDataReceiver remoteDataReceiver)
    {

        final IabHelper mIAbHelper = new IabHelper(context, getPublicKey());
        mIAbHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(final com.android.billingclient.util.IabResult iabResult) {
                if (!iabResult.isSuccess()) {
                    remoteDataReceiver.OnFailure(null,"failed to get helper");
                    return;
                }
                else if (mIAbHelper == null) {
                    return;
                }
                remoteDataReceiver.OnSuccess(mIAbHelper);
            }
        });
    }

    /**
     * Null-safe, and any exception from disposal is swallowed, so teardown code can call this
     * unconditionally.
     */
    public static void destroyHelper(final IabHelper iabHelper)
    {
        if (iabHelper != null) {
            try {
                iabHelper.disposeWhenFinished();
            }
            catch (Exception e) {
            }
        }
    }

    private static final String PARENT = "char-par";

    /**
     * Cancels by one of three routes chosen from build flags and reports success with a null
     * result. The Vas3g routes also reset the phone to the text "null", which is the value
     * getPhone returns when nothing is stored.
     */
    public static void cancelSubscription(final Activity context, final Vas3G vas3G, final Purchase purchase, final IRemoteDataReceiver remoteDataReceiver) {
        if (MyBuildManager.hasNewUnsubscribeButton()) {
            // This route deregisters off the main thread, then uses runOnUiThread so the
            // preference writes and the receiver run on the UI thread. It does not need a
            // Purchase.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    vas3G.api().deregister(new DeregisterCallback() {
                        @Override
                        public void success(Vas3gService vas3gService) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("subscribeCancel", "deregister");
                                    // Stores the string "null", not a null reference, matching how
                                    // the phone is cleared.
                                    SharedPreferencesHelper.SetString(context, "jav-par", "code", "null");
                                    setPhone(context,"null");
                                    remoteDataReceiver.OnSuccess(null);
                                }
                            });
                        }

                        @Override
                        public void error(com.zalsavik.vas3gapi.callback.ErrorType errorType, String s, Vas3gService vas3gService) {

                        }
                    });
                }
            });
        }
        else {
            // The remaining routes need the purchase. Without one, only an error toast is shown
            // and the receiver is never called.
            if (purchase == null) {
                Toaster.Toast("خطا در لغو",context, true);
                return;
            }

            if (MyBuildManager.hasVas3gApiServices()) {
            Log.d("subscribeCancel", "deregister");
            // Here deregister runs on the caller's thread, and the callbacks write preferences and
            // call the receiver without switching to the UI thread.
            vas3G.api().deregister(new DeregisterCallback() {
                @Override
                public void success(Vas3gService vas3gService) {
                    Log.d("subscribeCancel", "hey here");
                    SharedPreferencesHelper.SetString(context, "parentintro", "seen", "false");
                    setPhone(context,"null");
                    remoteDataReceiver.OnSuccess(null);
                }

                @Override
                public void error(com.zalsavik.vas3gapi.callback.ErrorType errorType, String s, Vas3gService vas3gService) {
                    Log.d("subscribeCancel",s);
                    // Both arguments are null; the error text goes only to the log.
                    remoteDataReceiver.OnFailure(null, null);
                }
            });
        } else if (MyBuildManager.hasTebyanServices()) {
            TebyanUnsubRequest unsubRequest = new TebyanUnsubRequest(context, purchase);
            // Sends the unsubscribe request through Retrofit. Only a 2xx response counts as
            // success and resets the intro flag, and the stored phone is left as it is.
            NetworkManager.with(context).tebyanClient().unsubscribe(unsubRequest).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        SharedPreferencesHelper.SetString(context, "parentintro", "seen", "false");
                        remoteDataReceiver.OnSuccess(null);
                    } else
                        remoteDataReceiver.OnFailure(null, null);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    remoteDataReceiver.OnFailure(null, null);
                }
            });

        } else {
            // Shown when the build has neither cancellation service; no callback follows.
            Toaster.Toast("خطا در لغو - unsubscribe", context, true);
        }
    }
    }

    public static void sendCharkhooneInfo(String username, String accessToken, final IRemoteDataReceiver remoteDataReceiver, final Context context) {
    }

    /**
     * Pass "null" as the phone to mark it cleared, since getPhone returns that same text when
     * nothing is stored.
     */
    public static void setPhone(final Context context,String phone) {
        SharedPreferencesHelper.SetString(context,PARENT,"phone",phone);
    }

    public static String getPhone(Context context) {
        return SharedPreferencesHelper.GetString(context,PARENT,"phone","null");
    }

    public static void setUsername(Context context,String username) {
        SharedPreferencesHelper.SetString(context,PARENT,"username",username);
    }

    public static void getUsernameAsync(final Context context,final IRemoteDataReceiver remoteDataReceiver) {
        final String phoneBuildCom = getPhone(context) + "@" + MyBuildManager.getShortFlavorString() + ".com";
        final String phoneBuildIr = getPhone(context) + "@" + MyBuildManager.getShortFlavorString() + ".ir";

        SecurityService.getInstance().MadarshoLogin(context, new IRemoteDataReceiver() {
            @Override
            public void OnSuccess(Object result) {
                setUsername(context,phoneBuildCom);
                remoteDataReceiver.OnSuccess(phoneBuildCom);
            }

            @Override
            public void OnFailure(Object result, String error) {
                NetworkManager.with(context).madarshoClient().Exists(phoneBuildCom).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        setUsername(context,phoneBuildIr);
                        remoteDataReceiver.OnSuccess(phoneBuildIr);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        setUsername(context,phoneBuildCom);
                        remoteDataReceiver.OnSuccess(phoneBuildCom);
                    }
                });
            }

            @Override
            public boolean isIrrelevant() {
                return false;
            }
        },phoneBuildCom,getDefaultPassword());
    }

    public static String getDefaultPassword() { return "<DEFAULT_PASSWORD>"; }
}
