/*
 * Builds a settings screen that loads, shows and saves notification topic subscriptions, the
 * landing-page choice and the daily notification time, and can cancel a subscription. onCreate
 * reads Firebase subscription state, the access token and shared preferences to set up switches
 * and checkboxes, then attaches listeners that write each change back. When either build flag
 * enables the cancel button, handleCharkhoone may obtain an IabHelper asynchronously, and its
 * inventory query fills the purchase field that the cancel dialog hands to
 * CharkhooneHelper.cancelSubscription. onDestroy passes mHelper to CharkhooneHelper.destroyHelper.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.padidar.madarsho.Adapters.Vas3gActivityAdapter;
import android.padidar.madarsho.Alarm.MyAlarmManager;
import android.padidar.madarsho.Events.BlurOthersEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.CharkhooneHelper;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.FirebaseSubscriber;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.MyNotifHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.Toaster;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.util.IabBroadcastReceiver;
import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;
import com.android.billingclient.util.Purchase;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements IabBroadcastListener so the IabBroadcastReceiver registered in handleCharkhoone can
 * call receivedBroadcast, which re-queries the inventory.
 */
public class SettingsActivity extends Vas3gActivityAdapter implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Stays null until CharkhooneHelper.getHelper reports success, and is never set when
     * hasNewUnsubscribeButton is true, because handleCharkhoone returns before requesting it.
     */
    private IabHelper mHelper;
    /**
     * Written only by the inventory listener, so it is null until a query succeeds or when no
     * purchase matches the SKU; the cancel dialog passes whatever it holds at tap time.
     */
    Purchase purchase;
    boolean hasSubscription;
    /**
     * Defaults to false and becomes true only when the callingActivity extra matches one of the
     * three checked values.
     */
    boolean isFromMainActivity;

    /**
     * Each switch and checkbox is given its state before its listener is attached, so that setup
     * does not itself trigger subscribe, unsubscribe or preference writes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        Navigator.HandleAskUsButton(this);
        IScreenTracker application = (IScreenTracker) getApplication();
        application.trackScreen("settings");

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels whatever notification is showing with id 1 as soon as the screen opens.
        mNotificationManager.cancel(1);

        SwitchCompat MadaraneSwitch = (SwitchCompat) findViewById(R.id.madaraneSwitch);
        SwitchCompat OvulationSwitch = (SwitchCompat) findViewById(R.id.ovulationSwitch);
        SwitchCompat WeeklySwitch = (SwitchCompat) findViewById(R.id.weeklySwitch);
        final TextView notifHourTextView = (TextView) findViewById(R.id.notifHourText);

        MadaraneSwitch.setChecked(FirebaseSubscriber.hasSubscribed(getApplicationContext(), "mn"));
        OvulationSwitch.setChecked(FirebaseSubscriber.hasSubscribed(getApplicationContext(), "mo"));
        WeeklySwitch.setChecked(FirebaseSubscriber.hasSubscribed(getApplicationContext(), "mw"));

        // The cancel button is hidden unless at least one flag is set; otherwise handleCharkhoone
        // starts the inventory query early, so purchase may already be loaded by the time the user
        // taps.
        if (!MyBuildManager.hasCharkhoone() && !MyBuildManager.hasNewUnsubscribeButton()) {
            findViewById(R.id.cancelButton).setVisibility(View.GONE);
        } else {
            handleCharkhoone();
            findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Builds a confirmation dialog with yes and no labels; the no button only
                    // dismisses it.
                    final Dialog dialog = DialogMaker.createStandardDialog(SettingsActivity.this, R.layout.are_you_sure);
                    dialog.show();
                    ((TextView) dialog.findViewById(R.id.okText)).setText("بله");
                    ((TextView) dialog.findViewById(R.id.cancel)).setText("خیر");
                    ((TextView) dialog.findViewById(R.id.header)).setText("آیا مطمئن هستید می خواهید اشتراک خود را لغو کنید؟");

                    dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A dimmed button means a cancellation is already in progress
                            if (dialog.findViewById(R.id.ok).getAlpha() == 0.2f) {
                                return;
                            }
                            // Dimming the button before the request starts makes any further tap
                            // hit the alpha check above and return, so only one cancellation
                            // request is sent.
                            dialog.findViewById(R.id.ok).setAlpha(0.2f);

                            CharkhooneHelper.cancelSubscription(SettingsActivity.this, vas3G, purchase, new IRemoteDataReceiver() {
                                @Override
                                public boolean isIrrelevant() {
                                    return false;
                                }

                                @Override
                                public void OnSuccess(Object object) {
                                    dialog.dismiss();
                                    Toaster.Toast("اشتراک لغو شد", SettingsActivity.this, true);
                                    // After a successful cancellation the dialog closes, a toast
                                    // is shown and IntentHelper.quit is called.
                                    IntentHelper.quit(getApplicationContext());
                                }


                                @Override
                                public void OnFailure(Object object, String message) {
                                    // On failure only a toast is shown; the dialog stays open and
                                    // the button stays dimmed.
                                    Toaster.Toast("خطا در لغو کردن اشتراک", SettingsActivity.this, true);
                                }
                            });
                        }
                    });
                }
            });
        }
        // Hides both content-related sections when the build has no content page.
        if (!MyBuildManager.hasContentPage()) {
            findViewById(R.id.secondSettingLinear).setVisibility(View.GONE);
            findViewById(R.id.contentNotifFrame).setVisibility(View.GONE);
        }

        // This switch gets a listener whatever the login state, unlike the ovulation and weekly
        // switches below.
        MadaraneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                if (b) {
                    FirebaseSubscriber.subscribe(getApplicationContext(), "mn");
                } else
                    FirebaseSubscriber.unsubscribe(getApplicationContext(), "mn");
            }
        });

        // Without an access token, both switches are forced off and made unclickable, and no
        // listeners are attached, so the setChecked(false) calls only change the display and never
        // unsubscribe.
        if (SecurityService.getInstance().GetAccessToken(getApplicationContext()) == null) {
            OvulationSwitch.setChecked(false);
            WeeklySwitch.setChecked(false);
            OvulationSwitch.setClickable(false);
            WeeklySwitch.setClickable(false);
        } else {
            // With a token, pregnancy decides which switch stays usable: pregnant users lose the
            // ovulation switch, all others lose the weekly switch; the forced uncheck happens
            // before the listeners below exist.
            if (ThisUser.getInstance(getApplicationContext()).isPregnant()) {
                OvulationSwitch.setChecked(false);
                OvulationSwitch.setClickable(false);
            } else {
                WeeklySwitch.setChecked(false);
                WeeklySwitch.setClickable(false);
            }
            OvulationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                    if (b) {
                        FirebaseSubscriber.subscribe(getApplicationContext(), "mo");
                    } else
                        FirebaseSubscriber.unsubscribe(getApplicationContext(), "mo");
                }
            });
            WeeklySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                    if (b) {
                        FirebaseSubscriber.subscribe(getApplicationContext(), "mw");
                    } else
                        FirebaseSubscriber.unsubscribe(getApplicationContext(), "mw");
                }
            });
        }

        // If the intent has no extras or no callingActivity string, the call throws, the exception
        // is swallowed and isFromMainActivity stays false; all three accepted values give the same
        // result.
        try {
            if(getIntent().getExtras().getString("callingActivity").equals("mainActivity"))
                isFromMainActivity = true;
            else if(getIntent().getExtras().getString("callingActivity").equals("contentActivity"))
                isFromMainActivity = true;
            else if(getIntent().getExtras().getString("callingActivity").equals("splash"))
                isFromMainActivity = true;
        } catch (Exception e) {
        }
        if (isFromMainActivity)
            ((ImageView)findViewById(R.id.home_button)).setImageResource(R.drawable.ic_arrow_back_white_24dp);

        findViewById(R.id.home_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses onBackPressed when opened from one of the recognised callers, otherwise
                // finish.
                if (isFromMainActivity)
                    onBackPressed();
                else
                    finish();
            }
        });


        // Landing choice: logged-out users get madarane checked and both boxes locked; with a
        // token a stored value of madarane checks that box, and anything else, including the
        // "null" default, checks the app box.
        if (SecurityService.getInstance().GetAccessToken(getApplicationContext()) == null) {
            findViewById(R.id.appCheckbox).setClickable(false);
            findViewById(R.id.appCheckbox).setAlpha(0.7f);
            ((AppCompatCheckBox) findViewById(R.id.madaraneCheckbox)).setChecked(true);
            findViewById(R.id.madaraneCheckbox).setClickable(false);
        } else if (SharedPreferencesHelper.GetString(getApplicationContext(), "set-pa", "landing", "null").equals("madarane")) {
            ((AppCompatCheckBox) findViewById(R.id.madaraneCheckbox)).setChecked(true);
        } else {
            ((AppCompatCheckBox) findViewById(R.id.appCheckbox)).setChecked(true);
        }

        ((AppCompatCheckBox) findViewById(R.id.appCheckbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both checkbox listeners act only when a box becomes checked: they store the
                // choice and uncheck the other box, whose listener then sees false and does
                // nothing, so the pair never loops. A user unchecking the selected box leaves both
                // unchecked and the stored value unchanged.
                if (b) {
                    SharedPreferencesHelper.SetString(getApplicationContext(), "set-pa", "landing", "main");
                    ((AppCompatCheckBox) findViewById(R.id.madaraneCheckbox)).setChecked(false);
                }
            }
        });
        ((AppCompatCheckBox) findViewById(R.id.madaraneCheckbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SharedPreferencesHelper.SetString(getApplicationContext(), "set-pa", "landing", "madarane");
                    ((AppCompatCheckBox) findViewById(R.id.appCheckbox)).setChecked(false);
                }
            }
        });

        findViewById(R.id.timeContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the stored notification time, read again on each click so it
                // reflects any earlier change.
                int[] time = MyNotifHelper.getHourAndMinuteOfNotification(getApplicationContext());
                TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        // Hour and minute are saved as strings and lastAlarm is reset to the
                        // string "null" before setRecurringAlarm runs with the new time; the label
                        // is updated last.
                        SharedPreferencesHelper.SetString(getApplicationContext(), "notif-par", "notif-hour", String.valueOf(hourOfDay));
                        SharedPreferencesHelper.SetString(getApplicationContext(), "notif-par", "notif-minute", String.valueOf(minute));
                        SharedPreferencesHelper.SetString(getApplicationContext(), "alarm-par", "lastAlarm", "null");
                        MyAlarmManager.setRecurringAlarm(getApplicationContext(), hourOfDay, minute);
                        setAlarmTime(notifHourTextView, hourOfDay, minute);
                    }
                }, time[0], time[1], true);
                tpd.setThemeDark(true);
                tpd.setTitle("چه ساعتی؟");
                tpd.show(getFragmentManager(), "tag");
            }
        });

        // Shows the stored time once at startup; later updates come only from the picker callback.
        int[] time = MyNotifHelper.getHourAndMinuteOfNotification(getApplicationContext());
        setAlarmTime(notifHourTextView, time[0], time[1]);

    }

    /**
     * Zero-pads each part to two digits, so 9 and 5 give "09 : 05" while 14 and 30 give "14 : 30";
     * values already two or more digits long are left as they are.
     */
    private static void setAlarmTime(TextView textView, int hourOfDay, int minute) {
        String hour = String.valueOf(hourOfDay);
        if (hour.length() == 1)
            hour = "0" + hour;

        String min = String.valueOf(minute);
        if (min.length() == 1)
            min = "0" + min;

        textView.setText(hour + " : " + min);
    }

    /**
     * Releases the billing helper through CharkhooneHelper; mHelper may still be null here if no
     * helper was obtained.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CharkhooneHelper.destroyHelper(mHelper);
    }


    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        // Handles every inventory query started by handleCharkhoone or receivedBroadcast.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {


            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // On failure a BlurOthersEvent(true) is posted and purchase keeps its previous
                // value.
                EventBus.getDefault().post(new BlurOthersEvent(true));
                return;
            }

            // Looks up the subscription SKU; hasSubscription is true exactly when a matching
            // purchase was found.
            purchase = inventory.getPurchase(CharkhooneHelper.getSubscriptionSku());
            hasSubscription = (purchase != null);

        }
    };

    /**
     * Called on a purchases-updated broadcast; if another async query is already running, the
     * exception is swallowed and no retry is scheduled.
     */
    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {

        }
    }

    /**
     * Obtains the billing helper once and reuses it on later calls; returns at once under the new
     * unsubscribe button, leaving mHelper and purchase null.
     */
    public void handleCharkhoone() {
        if (MyBuildManager.hasNewUnsubscribeButton())
            return;
        if (mHelper == null) {
            CharkhooneHelper.getHelper(getApplicationContext(), new IRemoteDataReceiver() {
                @Override
                public boolean isIrrelevant() {
                    return false;
                }

                @Override
                public void OnSuccess(Object object) {
                    // Only an IabHelper result is accepted; any other object leaves mHelper null
                    // and starts no query.
                    if (object instanceof IabHelper) {

                        mHelper = (IabHelper) object;

                        IabBroadcastReceiver mBroadcastReceiver = new IabBroadcastReceiver(SettingsActivity.this);
                        // The receiver is registered only after mHelper is set, so purchase
                        // updates lead to receivedBroadcast re-querying the inventory.
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(mBroadcastReceiver, broadcastFilter);

                        // IAB is fully set up. Now, let's get an inventory of stuff we own.
                        try {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                        }
                    }
                }

                // Failure is ignored: mHelper stays null, so a later call to handleCharkhoone will
                // try to obtain a helper again.
                @Override
                public void OnFailure(Object object, String message) {

                }
            });
        } else {

            // With a helper already present, only a fresh inventory query is started.
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
            }
        }
    }


}
