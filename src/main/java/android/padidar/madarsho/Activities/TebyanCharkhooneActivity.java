/*
 * Shows a subscription screen that checks whether the user may enter with full access, using one
 * of two checks chosen when the activity is created. When MyPhoneHelper.isHamrahAvval holds, the
 * buy button asks the tebyan server about the verified phone and either goes on to Splash or
 * offers an SMS dialog. Otherwise an IabHelper billing session is set up and its inventory is
 * queried; an owned subscription SKU stores the phone, reports it to the server and goes on to
 * Splash. Startup, the retry button, a finished purchase and purchase-update broadcasts all end in
 * a new inventory query handled by mGotInventoryListener. A separate button skips every check and
 * enters with limited access.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Dtos.TebyanActivationRequest;
import android.padidar.madarsho.Dtos.TebyanActivationResponse;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Network.TebyanUpdateUserRequest;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.CharkhooneHelper;
import android.padidar.madarsho.Utility.ConnectivityHelper;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.MyPhoneHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.TextHelper;
import android.padidar.madarsho.Utility.Toaster;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.billingclient.util.IabBroadcastReceiver;
import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;
import com.android.billingclient.util.Purchase;
import com.balysv.materialripple.MaterialRippleLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TebyanCharkhooneActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * SMS recipient that showHamrahAvvalDialog opens the messaging app with.
     */
    public static final String SAR_SHOMARE = "738744";
    /**
     * Preferences name under which "limited" is stored: "false" after a confirmed subscription,
     * "true" when the user picks limited access.
     */
    public static final String TEBYAN_PARENT = "teb-par";
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Request code given to launchPurchaseFlow; onActivityResult hands every result to the helper,
     * which uses it to recognise the purchase result.
     */
    private static final int RC_REQUEST = 1366;
    /**
     * Set by the first back press and cleared 2500 ms later, so only a second press inside that
     * window leaves for the home screen.
     */
    private boolean shouldExitOnBackPress;
    /**
     * Receives each inventory query result and decides between entering the app and showing the
     * buy screen.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) {
                complain("Helper is null");
                return;
            } else if (result.isFailure()) {
                findViewById(R.id.progress).setVisibility(View.GONE);
                findViewById(R.id.root).setVisibility(View.VISIBLE);
                return;
            }
            Purchase autoPurchase = inventory.getPurchase(CharkhooneHelper.getSubscriptionSku());
            // verifyDeveloperPayload returns true for any purchase, so this is true exactly when
            // the inventory holds the subscription SKU.
            boolean autoRenewEnabled = (autoPurchase != null && verifyDeveloperPayload(autoPurchase));
            if (autoRenewEnabled) {
                MyBuildManager.setShokoofeLoginMethod("charkhoone");
                {
                    String phone=autoPurchase.getMSISDN();
                    // The purchase time is converted to UTC text by TextHelper and sent to the
                    // server as the activation time.
                    String timeStamp = TextHelper.getUtcTime(autoPurchase.getPurchaseTime());
                    // Rewrites a leading "98" as "0", e.g. "98123" becomes "0123"; a number
                    // without that prefix is kept as it is.
                    if(phone.startsWith("98"))
                        phone="0"+phone.substring(2);
                    CharkhooneHelper.setPhone(getApplicationContext(), phone);
                    // Fire-and-forget report: both callbacks are empty, so the navigation below
                    // neither waits for the server nor depends on its answer.
                    NetworkManager.with(getApplicationContext()).tebyanClient().updateUser(new TebyanUpdateUserRequest(new TebyanActivationRequest(getApplicationContext(), phone), timeStamp, null, "active")).enqueue(new Callback<TebyanActivationResponse>() {
                        @Override
                        public void onResponse(Call<TebyanActivationResponse> call, Response<TebyanActivationResponse> response) {
                        }

                        @Override
                        public void onFailure(Call<TebyanActivationResponse> call, Throwable t) {
                        }
                    });
                }
                try {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    // Full access is recorded and the parent intro is marked seen before leaving
                    // for Splash.
                    SharedPreferencesHelper.SetString(getApplicationContext(), TEBYAN_PARENT, "limited", "false");
                    SharedPreferencesHelper.SetString(getApplicationContext(), "parentintro", "seen", "true");
                 Navigator.ChangeActivity(TebyanCharkhooneActivity.this, Splash.class, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                findViewById(R.id.progress).setVisibility(View.GONE);
                findViewById(R.id.root).setVisibility(View.VISIBLE);
            }
        }
    }
            ;

    /**
     * Handles the result of the purchase flow started by the buy button.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }
            // Only the subscription SKU is handled. Entering the app is left to
            // mGotInventoryListener through the fresh inventory query; here only the phone is
            // normalised and stored.
            if (purchase.getSku().equals(CharkhooneHelper.getSubscriptionSku())) {
                GetPurchases();
                String phone=purchase.getMSISDN();
                if(phone.startsWith("98"))
                    phone="0"+phone.substring(2);
                CharkhooneHelper.setPhone(getApplicationContext(), phone);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charkhoone);

        findViewById(R.id.root).setBackgroundColor(Color.WHITE);
        ImageView imageView=(ImageView) findViewById(R.id.logoImage);
        imageView.setImageResource(R.drawable.shokoofestore);
        imageView.setColorFilter(Color.TRANSPARENT);
            MaterialRippleLayout materialRippleLayout=(MaterialRippleLayout)findViewById(R.id.buy);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                materialRippleLayout.setElevation(4);
            }
            // Kept invisible until a check decides that the user must act.
            findViewById(R.id.root).setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        }
        // Enters with limited access without checking any subscription.
        findViewById(R.id.limitedAccessButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesHelper.SetString(getApplicationContext(), TEBYAN_PARENT, "limited", "true");

                 Navigator.ChangeActivity(TebyanCharkhooneActivity.this, Splash.class, true);
            }
        });
        // Picks the server check or the billing check; only doCharkhoone creates mHelper, so on
        // the other path it stays null.
        if(MyPhoneHelper.isHamrahAvval(getApplicationContext()))
            doHamrahAvval();
        else
            doCharkhoone();

    }

    private void doHamrahAvval() {
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.root).setVisibility(View.VISIBLE);

        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.progress).setVisibility(View.VISIBLE);

                // The server is asked about the verified phone. Only a successful response with
                // Status 1 enters the app; any other status, an error response or a network
                // failure opens the SMS dialog.
                NetworkManager.with(getApplicationContext()).tebyanClient().checkSubscription(new TebyanActivationRequest(getApplicationContext(), MyPhoneHelper.getVerifiedPhone(getApplicationContext())))
                        .enqueue(new Callback<TebyanActivationResponse>() {
                            @Override
                            public void onResponse(Call<TebyanActivationResponse> call, Response<TebyanActivationResponse> response) {
                                findViewById(R.id.progress).setVisibility(View.GONE);
                                if(response.isSuccessful()){
                                    if(response.body().Status==1){
                                        // The login method is recorded before leaving, as the
                                        // billing path does with "charkhoone".
                                        MyBuildManager.setShokoofeLoginMethod("haval");
                                        Navigator.ChangeActivity(TebyanCharkhooneActivity.this, Splash.class, true);
                                    }else{
                                        showHamrahAvvalDialog();
                                    }
                                }else{
                                    showHamrahAvvalDialog();
                                }
                            }

                            @Override
                            public void onFailure(Call<TebyanActivationResponse> call, Throwable t) {
                                findViewById(R.id.progress).setVisibility(View.GONE);
                                showHamrahAvvalDialog();
                            }
                        });
            }
        });
    }

    private void showHamrahAvvalDialog() {
        // OK dismisses the dialog and opens a messaging app prefilled with body "1" to
        // SAR_SHOMARE; the user must still send it. Cancel only dismisses.
        Dialog dialog=DialogMaker.createLongerDialog(this, R.layout.send_tebyan_sms_dialog);
        dialog.show();
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+SAR_SHOMARE));
                smsIntent.putExtra("sms_body","1");
                startActivity(smsIntent);
            }
        });
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void doCharkhoone() {
        // One helper per activity; its setup is started by GetPurchases, not here.
        mHelper = new IabHelper(this, CharkhooneHelper.getPublicKey());
        mHelper.enableDebugLogging(false);

        // Queries at once, so an existing subscriber passes through without tapping buy.
        GetPurchases();
        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty developer payload is sent; it is never checked on return.
                    mHelper.launchPurchaseFlow(TebyanCharkhooneActivity.this, CharkhooneHelper.getSubscriptionSku(),
                            RC_REQUEST, mPurchaseFinishedListener, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // IabHelper allows one async operation at a time, so tapping buy while a query
                    // runs only shows this message.
                    complain("Error launching purchase flow. Another async operation in progress.");
                }
            }

        });

        findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the retry button down by its own height; GetPurchases slides it back to 0
                // when there is no connection.
                v.animate().translationY(findViewById(R.id.retryButton).getMeasuredHeight());
                GetPurchases();
            }
        });
    }

    private void GetPurchases() {
        // Offline: shows a toast, reveals the retry button and makes no billing call.
        if (!ConnectivityHelper.isConnected(getApplicationContext())) {
            Toaster.Toast("لطفا به اینترنت وصل شوید", getApplicationContext(), true);
            findViewById(R.id.retryButton).animate().translationY(0);
            return;
        }
        try {
            // On success, setup registers a purchase-update receiver and then queries the
            // inventory; a setup failure only shows a message.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        complain("Problem setting up in-app billing: " + result);
                        return;
                    }
                    if (mHelper == null) {
                        complain("Helper is null. Try again");
                        return;
                    }

                    // The receiver calls receivedBroadcast when purchases change, which queries
                    // the inventory again.
                    mBroadcastReceiver = new IabBroadcastReceiver(TebyanCharkhooneActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error querying inventory. Another async operation in progress.");
                    }
                }
            });
        } catch (Exception e) {
            // Setup was already done: only refresh the inventory
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException ex) {
                complain("Error querying inventory. Another async operation in progress.");
            }
        }
    }

    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * Called by IabBroadcastReceiver on a purchase update; reuses the same inventory listener.
     */
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    private void complain(String message) {
        // Empty messages and any containing "User canceled." are dropped, so cancelling a purchase
        // shows no toast.
        if (!(TextUtils.isEmpty(message)) && !(message.contains("User canceled."))) {
            Toaster.ToastLong(message, getApplicationContext(), true);
        }
    }

    public void onBackPressed() {
        if (shouldExitOnBackPress) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toaster.Toast("Press Back Again To Exit", getApplicationContext(), true);
            shouldExitOnBackPress = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shouldExitOnBackPress = false;
                }
            }, 2500);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On the server-check path mHelper is null, so the result returns here without reaching
        // super.
        if (mHelper == null) {
            return;
        }

        // The helper consumes the billing result and calls mPurchaseFinishedListener; results it
        // does not claim go to super.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper through CharkhooneHelper; on the server-check path this passes null.
        CharkhooneHelper.destroyHelper(mHelper);
    }
}
