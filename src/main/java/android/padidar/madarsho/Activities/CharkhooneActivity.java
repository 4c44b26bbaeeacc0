/*
 * Shows the store subscription screen and closes it once the subscription is owned. onCreate
 * builds the billing helper and calls setUp. A successful setup registers a receiver for store
 * purchase updates and queries the inventory. The inventory result either finishes the activity or
 * reveals the buy screen. A purchase comes back through onActivityResult to the helper and then to
 * the purchase listener. That listener saves the buyer's phone and queries the inventory again, so
 * the store still decides whether to close. The helper field is nulled in onDestroy, and every
 * callback checks it first, so a callback that arrives late does nothing.
 */
package android.padidar.madarsho.Activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.CharkhooneHelper;
import android.padidar.madarsho.Utility.Toaster;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.util.IabBroadcastReceiver;
import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;
import com.android.billingclient.util.Purchase;

/**
 * In-app subscription screen. It checks the store inventory for the subscription SKU and closes
 * once the subscription is owned; otherwise it offers the buy button. Only the store decides:
 * nothing here counts as subscribed without a purchase in the inventory.
 */
public class CharkhooneActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Passed to launchPurchaseFlow so that onActivityResult can hand the matching result to the
     * helper.
     */
    private static final int RC_REQUEST = 1366;
    private IabHelper mHelper;
    /**
     * Registered only after setup succeeds, so a null receiver also means setup has not succeeded.
     */
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Every caller passes the extra "shouldBack" = "true": back then returns to the caller.
     * Without it, back leaves the app.
     */
    private boolean shouldBack;

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // mHelper is null only after onDestroy. A query that finishes after the screen is gone
            // stops here.
            if (mHelper == null)
                return;
            // The spinner is hidden on both success and failure, so a failure leaves only the
            // retry button visible.
            findViewById(R.id.progress).setVisibility(View.GONE);
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                // Slides the retry button back up. Its click handler had moved it down by its own
                // height.
                showRetry();
                return;
            }
            // The caller queries its own inventory again when it comes back.
            if (inventory.getPurchase(CharkhooneHelper.getSubscriptionSku()) != null)
                finish();
            else
                findViewById(R.id.root).setVisibility(View.VISIBLE);
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null)
                return;
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            // Purchases of any other SKU are ignored and trigger no new inventory query.
            if (purchase.getSku().equals(CharkhooneHelper.getSubscriptionSku())) {
                // "98912xxxxxxx" is stored as "0912xxxxxxx".
                String phone = purchase.getMSISDN();
                if (phone.startsWith("98"))
                    phone = "0" + phone.substring(2);
                CharkhooneHelper.setPhone(getApplicationContext(), phone);
                // This does not finish directly. The activity closes only if the refreshed
                // inventory shows the subscription.
                queryInventory();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charkhoone);
        ((IScreenTracker) getApplication()).trackScreen("charkhoone");

        // getString returns null when the extra is absent, and "true".equals(null) is false. Any
        // value other than "true" therefore keeps the exit-to-home behaviour.
        shouldBack = getIntent().getExtras() != null && "true".equals(getIntent().getExtras().getString("shouldBack"));

        // Limited access belongs to the Tebyan subscription screen.
        findViewById(R.id.limitedAccessButton).setVisibility(View.GONE);

        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The result arrives later through onActivityResult. A setup or query that is
                    // still running makes the helper throw instead, which becomes a toast.
                    mHelper.launchPurchaseFlow(CharkhooneActivity.this, CharkhooneHelper.getSubscriptionSku(),
                            RC_REQUEST, mPurchaseFinishedListener, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error launching purchase flow. Another async operation in progress.");
                }
            }
        });

        findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the button down by its own height to hide it. showRetry sets the offset
                // back to 0.
                v.animate().translationY(v.getMeasuredHeight());
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                // Without a receiver, setup has not succeeded, so the retry starts setup again.
                // Otherwise only the inventory is queried again.
                if (mBroadcastReceiver == null)
                    setUp();
                else
                    queryInventory();
            }
        });

        // The helper must exist before setUp, because setUp and both click handlers use it.
        mHelper = new IabHelper(this, CharkhooneHelper.getPublicKey());
        setUp();
    }

    private void setUp() {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (mHelper == null)
                    return;
                if (!result.isSuccess()) {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    complain("Problem setting up in-app billing: " + result);
                    showRetry();
                    return;
                }
                mBroadcastReceiver = new IabBroadcastReceiver(CharkhooneActivity.this);
                // Purchase updates from the store arrive in receivedBroadcast, which re-queries
                // the inventory.
                registerReceiver(mBroadcastReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
                queryInventory();
            }
        });
    }

    private void queryInventory() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    private void showRetry() {
        findViewById(R.id.retryButton).animate().translationY(0);
    }

    @Override
    public void receivedBroadcast() {
        queryInventory();
    }

    private void complain(String message) {
        // Empty messages and user cancellations produce no toast. For example, backing out of the
        // purchase dialog shows nothing.
        if (!TextUtils.isEmpty(message) && !message.contains("User canceled."))
            Toaster.ToastLong(message, getApplicationContext(), true);
    }

    @Override
    public void onBackPressed() {
        if (shouldBack) {
            super.onBackPressed();
        } else {
            // Opens the home screen in a new task instead of finishing this activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the helper does not claim, such as other request codes, go to the default
        // handling.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only after a successful setup, and unregistering a receiver that was
        // never registered throws.
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        CharkhooneHelper.destroyHelper(mHelper);
        // Cleared so that billing callbacks arriving after this point return early.
        mHelper = null;
    }
}
