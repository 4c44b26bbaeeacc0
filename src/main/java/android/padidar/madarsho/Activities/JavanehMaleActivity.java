/*
 * Hosts the male-user screen. A "husband" intent extra decides whether the floating menu or the
 * back button is shown, a landing fragment is loaded, and the profile button swaps in a
 * gender-change fragment. When build flags allow, it gets an IabHelper through CharkhooneHelper,
 * listens for purchase-update broadcasts and queries the inventory. The inventory callback turns
 * the laghv button into either an activation button or a cancel-subscription button. mHelper is
 * shared by every query path and is released in onDestroy.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Events.BlurOthersEvent;
import android.padidar.madarsho.Fragments.ChangeGenderFragment;
import android.padidar.madarsho.Fragments.JavanehMaleLandingFragment;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.CharkhooneHelper;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.Vas3gHelper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.util.IabBroadcastReceiver;
import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;
import com.android.billingclient.util.Purchase;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.zalsavik.vas3gapi.activity.Vas3gAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements IabBroadcastListener so that receivedBroadcast re-runs the inventory query when
 * purchases change.
 */
public class JavanehMaleActivity extends Vas3gAppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {


    Dialog dialog;
    /**
     * True only when the launching intent carries the extra "husband" equal to the string "true";
     * missing extras or any other value leave it false.
     */
    boolean isHusband;
    /**
     * Null until CharkhooneHelper.getHelper succeeds; the inventory listener ignores results while
     * it is null, and onDestroy passes it to destroyHelper.
     */
    IabHelper mHelper;
    /**
     * Set by each successful inventory query: true when a purchase exists for the subscription
     * SKU.
     */
    boolean hasSubscription;

    public JavanehMaleActivity() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_javaneh_male);

        ((IScreenTracker) getApplication()).trackScreen("male");
        // If the extras or the key are absent, getExtras() or equals throws, and the catch turns
        // that into isHusband = false.
        try {
            String husband = getIntent().getExtras().getString("husband");
            if (husband.equals("true"))
                isHusband = true;
        } catch (Exception e) {
            isHusband = false;
        }
        // Husbands get only the back button; all other users get only the floating menu.
        if (isHusband)
            findViewById(R.id.menu).setVisibility(View.GONE);
        else
            findViewById(R.id.backButton).setVisibility(View.GONE);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The laghv button stays visible only if one of these two build flags is on;
        // handleCharkhoone and the inventory listener later set its title and click action.
        if (!MyBuildManager.hasCharkhoone2() && !MyBuildManager.hasNewUnsubscribeButton())
            findViewById(R.id.laghv).setVisibility(View.GONE);


        findViewById(R.id.profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FloatingActionsMenu) findViewById(R.id.menu)).collapse();
                // The menu is collapsed first, and 300 ms later it is hidden and
                // ChangeGenderFragment is loaded over the landing fragment.
                Handler delay = new Handler();
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                        FragmentLoader.LoadFragment(getSupportFragmentManager(), ChangeGenderFragment.newInstance(), R.id.fragmentContainer, true, getApplicationContext());

                    }
                }, 300);
            }
        });

        // Subscription handling starts before the landing fragment loads; where it queries, the
        // inventory result arrives later through mGotInventoryListener.
        handleCharkhoone();
        FragmentLoader.LoadFragment(getSupportFragmentManager(), JavanehMaleLandingFragment.newInstance(), R.id.fragmentContainer, false, getApplicationContext());
    }


    /**
     * Repurposes the laghv button as an activation button with a new title and the green colour; a
     * click slides to CharkhooneActivity with the extra shouldBack set to "true".
     */
    private void handleActivation() {
        FloatingActionButton button = (FloatingActionButton) findViewById(R.id.laghv);
        button.setTitle("فعالسازی");
        button.setColorNormal(ContextCompat.getColor(getApplicationContext(), R.color.madarshoGreen));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.ChangeActivitySlide(JavanehMaleActivity.this, CharkhooneActivity.class, "shouldBack", "true", false, true, false);
            }
        });
    }

    /**
     * Wires the laghv button to a yes/no confirmation dialog whose confirm action calls
     * CharkhooneHelper.cancelSubscription with the given purchase. inventory and purchase are both
     * null on the new-unsubscribe-button path.
     */
    private void handleLaghv(final Inventory inventory, final Purchase purchase) {
        FloatingActionButton button = (FloatingActionButton) findViewById(R.id.laghv);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog areYouSure = DialogMaker.createStandardDialog(JavanehMaleActivity.this, R.layout.are_you_sure);
                areYouSure.show();
                ((TextView) areYouSure.findViewById(R.id.okText)).setText("بله");
                ((TextView) areYouSure.findViewById(R.id.cancel)).setText("خیر");
                ((TextView) areYouSure.findViewById(R.id.header)).setText("آیا مطمئن هستید می خواهید اشتراک خود را لغو کنید؟");
                areYouSure.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        areYouSure.dismiss();
                    }
                });
                areYouSure.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CharkhooneHelper.cancelSubscription(JavanehMaleActivity.this, vas3G, purchase, new IRemoteDataReceiver() {
                            @Override
                            public void OnSuccess(Object object) {
                                // The local inventory entry is erased only when both were
                                // supplied, so the null/null path skips this step.
                                if (inventory != null && purchase != null)
                                    inventory.erasePurchase(purchase.getSku());
                                areYouSure.dismiss();
                                Toaster.Toast("اشتراک لغو شد", getApplicationContext(), true);
                                // Success and failure both end with IntentHelper.quit, so the app
                                // quits after the toast either way.
                                IntentHelper.quit(getApplicationContext());
                            }

                            @Override
                            public void OnFailure(Object object, String error) {
                                Toaster.Toast("خطا در لغو کردن اشتراک", getApplicationContext(), true);
                                IntentHelper.quit(getApplicationContext());
                            }

                            @Override
                            public boolean isIrrelevant() {
                                return false;
                            }
                        });
                    }
                });
            }
        });

    }

    boolean shouldExitOnBackPress;

    @Override
    public void onBackPressed() {
        // With one back-stack entry or none left, back no longer just pops a fragment and takes
        // one of the exit paths below.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            if (isHusband) {
                super.onBackPressed();
                super.onBackPressed();
            } else {
                // The first press shows a toast and arms the flag. A second press while the flag
                // is armed fires a CATEGORY_HOME intent, which moves to the home screen without
                // finishing this activity.
                if (shouldExitOnBackPress) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);                } else {
                    Toaster.Toast("Press Back Again To Exit", getApplicationContext(), true);
                    shouldExitOnBackPress = true;
                    // Disarms the flag after 2500 ms, so a later single press only shows the toast
                    // again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shouldExitOnBackPress = false;
                        }
                    }, 2500);
                }
            }
        } else {
            // If popping leaves exactly one entry, the menu that the profile click made invisible
            // is shown again.
            super.onBackPressed();
            if (getSupportFragmentManager().getBackStackEntryCount() == 1)
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHelper can still be null here when no helper was created, for example when the build
        // flags skip billing.
        CharkhooneHelper.destroyHelper(mHelper);

    }

    /**
     * Picks a path from the build flags. With the new unsubscribe button, the cancel action is
     * wired at once and no query is made. Without charkhoone, nothing happens. Otherwise an
     * inventory query starts, and the helper is created first if needed.
     */
    public void handleCharkhoone() {
        if (MyBuildManager.hasNewUnsubscribeButton()) {
            handleLaghv(null, null);
            return;
        }
        if (!MyBuildManager.hasCharkhoone())
            return;
        if (mHelper == null) {
            // The helper arrives asynchronously. Only on success is it stored, a purchase-update
            // receiver registered and the first query started; failure is ignored, so the laghv
            // button keeps its layout state.
            CharkhooneHelper.getHelper(getApplicationContext(), new IRemoteDataReceiver() {
                @Override
                public void OnSuccess(Object object) {
                    if (object instanceof IabHelper) {
                        mHelper = (IabHelper) object;
                        IabBroadcastReceiver mBroadcastReceiver = new IabBroadcastReceiver(JavanehMaleActivity.this);
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(mBroadcastReceiver, broadcastFilter);

                        try {
                            // IabAsyncInProgressException is thrown when a query is already
                            // running; it is swallowed, and that running query's result is the one
                            // delivered.
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                        }
                    }

                }

                @Override
                public void OnFailure(Object object, String error) {

                }

                @Override
                public boolean isIrrelevant() {
                    return false;
                }
            });
        } else {
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
            }

        }
    }

    /**
     * Invoked on purchase-update broadcasts; the re-query refreshes the laghv button from the new
     * inventory.
     */
    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
        }
    }

    /**
     * Turns an inventory result into the button state. A failed query posts BlurOthersEvent(true)
     * and shows activation. A success with a subscription purchase passes it to
     * Vas3gHelper.handleZalsavikActivation and wires cancellation; otherwise it shows activation.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Drops results that arrive while mHelper is null.
            if (mHelper == null) return;
            if (result.isFailure()) {
                EventBus.getDefault().post(new BlurOthersEvent(true));
                handleActivation();
            } else {
                Purchase subscriptionPurchase = inventory.getPurchase(CharkhooneHelper.getSubscriptionSku());
                hasSubscription = (subscriptionPurchase != null);
                if (hasSubscription) {
                    Vas3gHelper.handleZalsavikActivation(getApplicationContext(), subscriptionPurchase);
                    handleLaghv(inventory, subscriptionPurchase);
                } else
                    handleActivation();
            }

        }
    };
}
