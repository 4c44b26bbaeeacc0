/*
 * Runs the app's main screen. onCreate logs out when no stored user exists; otherwise it picks a
 * theme from the user's state, builds the navigation drawer in HandleToolbar, and loads a landing
 * fragment (or the male activity) into R.id.container through Introduce and Assign. Two static
 * fields track the screen: currentState records which fragment is shown and changes what back
 * does, and currentState2 picks the zone that dispatchTouchEvent lets through. When the build uses
 * the billing helper, the inventory query sets hasSubscription and posts BlurOthersEvent, and
 * touches stay gated until a subscription is found. The activity is registered on EventBus only
 * between onPostResume and onPause. While registered it handles sync, menu, unverified-phone and
 * missing-data events, and it also serves as the IRemoteDataReceiver for profile-picture saves and
 * user refetches.
 */
package android.padidar.madarsho.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Adapters.NavigationMenuAdapter;
import android.padidar.madarsho.Adapters.Vas3gActivityAdapter;
import android.padidar.madarsho.CustomComponents.MyContextWrapper;
import android.padidar.madarsho.Dtos.Tips;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Events.BackArrowTapped;
import android.padidar.madarsho.Events.BlurOthersEvent;
import android.padidar.madarsho.Events.MenuItemTappedEvent;
import android.padidar.madarsho.Events.MenuItemTappedEvent2;
import android.padidar.madarsho.Events.NoFirstDataEvent;
import android.padidar.madarsho.Events.UnverifiedEvent;
import android.padidar.madarsho.Fragments.InitialLoading;
import android.padidar.madarsho.Fragments.PregnantLandingFragment;
import android.padidar.madarsho.Fragments.ProfileFragment;
import android.padidar.madarsho.Fragments.TtcLandingFragmentNew;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisDevice;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.CharkhooneHelper;
import android.padidar.madarsho.Utility.CultureHelper;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.Encourager;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.MyAnimator;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.PermissionHelper;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.Utility.TokenHelper;
import android.padidar.madarsho.Utility.VersionHelper;
import android.padidar.madarsho.ViewModels.NavigationMenuItem;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.util.IabBroadcastReceiver;
import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;
import com.android.billingclient.util.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own drawer item listener and as the IRemoteDataReceiver passed to
 * BitmapHelper.SaveIntentAsImage and User.Fetch. It is also the IabBroadcastListener whose
 * receivedBroadcast re-queries the billing inventory.
 */
public class MainActivity extends Vas3gActivityAdapter
        implements NavigationView.OnNavigationItemSelectedListener, IRemoteDataReceiver, IabBroadcastReceiver.IabBroadcastListener {

    static {
        // Runs once when the class loads, before any instance inflates a layout, so vector
        // drawables referenced from resources resolve through AppCompat for every MainActivity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Values for currentState2. dispatchTouchEvent only tests for INIT; any other value, EXPANDED
     * included, selects the back-button and scroll-edge zone instead.
     */
    public static final int INIT = 0;
    public static final int EXPANDED = 1;
    /**
     * Values for currentState. Introduce assigns INIT, which equals INITIAL (0). The landing
     * loaders and showProfile assign the others, and only PROFILE changes the behaviour of
     * onBackPressed.
     */
    static final int INITIAL = 0;
    static final int PROFILE = 1;
    static final int PREGNANT = 2;
    static final int TTC = 3;
    static final int MALE = 4;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    static final int PICK_IMAGE = 1366;
    static final int TAKE_PICTURE = 1367;
    /**
     * Bounds for the touch zone allowed in INIT state. A touch passes when SCREEN_WIDTH/x > 4.3
     * and 1.6 < SCREEN_HEIGHT/y < 1.8. On a 1080x1920 screen that means x below about 251 px and y
     * between about 1067 and 1200 px.
     */
    static final float ARTICLES_RATIO_MAX_X = 4.3f;
    static final float ARTICLES_RATIO_MAX_Y = 1.8f;
    static final float ARTICLES_RATIO_MIN_Y = 1.6f;
    /**
     * Static, so every MainActivity instance in the process shares it. A newly created activity
     * therefore starts with the previous value until Introduce resets it to INIT.
     */
    static int currentState;
    /**
     * Written only through setCurrentState2 and read in dispatchTouchEvent. It starts at 0, which
     * is INIT, until some caller changes it.
     */
    static int currentState2;
    /**
     * Screen size in pixels, filled in Introduce from DisplayManager. dispatchTouchEvent divides
     * these by the touch coordinates.
     */
    static float SCREEN_HEIGHT;
    static float SCREEN_WIDTH;
    /**
     * Content URI the camera writes to. It is set just before the capture intent starts and read
     * back in onActivityResult for TAKE_PICTURE. Being static, it holds its value across activity
     * instances in the same process.
     */
    private static Uri imageUri;
    /**
     * False while the activity is resumed and true after onPause. isIrrelevant() returns it to the
     * remote calls that receive this activity as their receiver.
     */
    boolean isIrrelevant = false;
    boolean isLimitedByShokoofe = false;
    /**
     * True while a showWhiteShadow animation is running. A second call made during that window
     * returns false and does nothing.
     */
    boolean whiteShadowIsLocked;
    /**
     * Starts false, so with delayed billing every touch is gated until the inventory query finds a
     * subscription. onCreate sets it true at once for builds without the billing helper.
     */
    boolean hasSubscription;
    /**
     * Pixel limits for touches outside INIT state, read from dimension resources in Introduce.
     */
    private float BACK_BUTTON_MAX_X;
    private float SCROLLING_EDGE_Y;
    /**
     * Shared by showTebyanLimitedDialog and showDialog. Each builds it only when it is null, so
     * whichever runs first fixes its layout and buttons, and later calls to either method show
     * that same instance.
     */
    Dialog dialog;
    /**
     * The subscription purchase found by the last successful inventory query, or null when none
     * was found. It is handed to the cancel-subscription call from the drawer's exit button.
     */
    Purchase subscriptionPurchase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Restores the saved page state before the user check, so it is loaded even on the logout
        // path.
        PageState.getInstance().loadFromSp(getApplicationContext());

        // Without a stored user the activity logs out and stops. super.onCreate is still called
        // because Android requires it, but no layout is set, so none of the view code below may
        // run.
        if (ThisUser.getInstance(this) == null || ThisUser.getInstance(this).user == null) {
            SecurityService.getInstance().Logout(this);
            super.onCreate(savedInstanceState);
            return;
        }

        // The theme must be set before super.onCreate and setContentView so the inflated views
        // take its attributes. A user matching none of the branches keeps the manifest theme.
        if (ThisUser.getInstance().isPregnant())
            setTheme(R.style.pregnant);

        else if (ThisUser.getInstance().isTtc() ||
                ThisUser.getInstance().isNone())
            setTheme(R.style.ttc);

        else if (ThisUser.getInstance().isMale()) {
            setTheme(R.style.neutral);
        }

        super.onCreate(savedInstanceState);
        MyAnimator.init(this);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_purple_main);
        Navigator.HandleAskUsButton(this);

        ((IScreenTracker) getApplication()).trackScreen("main");
        // The per-flavor start-up steps and the resend of unsynced profile changes, which
        // ZalsavikActivity runs in other flavors; in this one the main screen is where the app starts.
        MyBuildManager.init(this);
        Sinker.initialize(getApplicationContext());
        // The activate button starts hidden. The billing path shows it again when the helper or
        // inventory query fails, or when no subscription is found.
        findViewById(R.id.activateButton).setVisibility(View.GONE);

            // With the billing helper, hasSubscription waits for the asynchronous inventory
            // result. Without it, the screen is unblurred immediately.
            if(MyBuildManager.hasCharkhoone()) {
                handleCharkhoone();
            }
            else {
                hasSubscription = true;
                EventBus.getDefault().post(new BlurOthersEvent(false));
            }

        // Reads "limited" from the "teb-par" preferences with a default of "false". Any value
        // other than exactly "true" counts as not limited.
        this.isLimitedByShokoofe =
                SharedPreferencesHelper.GetString(getApplicationContext(), "teb-par",
                        "limited", "false").equals("true");
            // Shown before Introduce loads anything. The dialog reopens itself whenever it is
            // dismissed, so it stays over the screen.
            if(isLimitedByShokoofe)
                showTebyanLimitedDialog();

        Introduce();

        // Opens the subscription screen, passing shouldBack=true as an extra.
        findViewById(R.id.activateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlide(MainActivity.this, CharkhooneActivity.class, "shouldBack", "true", false, true, false);
            }
        });

        // The exit button is hidden only when all three build flags are false. If any one of them
        // is set, the button stays and HandleToolbar gives it the logout or unsubscribe action.
        if(!MyBuildManager.hasCharkhoone2() && !MyBuildManager.hasLogin()
                && !MyBuildManager.hasNewUnsubscribeButton())
            findViewById(R.id.exitButton).setVisibility(View.GONE);


        // The whole encouragement block sits inside a try with an empty catch. Any exception while
        // building or showing the dialog is swallowed and onCreate still completes.
        try {
            if(Encourager.shouldEncourageToStar(getApplicationContext())) {
                final Dialog encouragementDialog = DialogMaker.createDialog(this, 1, null, R.layout.encouragement_dialog,
                        17, 0.08, 0.0, false, 0.86, 0.6);
                // Both answers mark the user as already encouraged before dismissing, so declining
                // counts the same as accepting for Encourager.
                encouragementDialog.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Encourager.setAlreadyEncouragedStar(getApplicationContext());
                        encouragementDialog.dismiss();
                    }
                });
                encouragementDialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Encourager.setAlreadyEncouragedStar(getApplicationContext());
                        encouragementDialog.dismiss();
                        // Opens the store with ACTION_EDIT, restricted to the store package only
                        // when that package is non-empty. If no app handles the intent,
                        // startActivity throws, the store error toast appears, and the analytics
                        // action is not logged.
                        try {
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setData(MyBuildManager.getStoreUrl(getApplicationContext()));
                            if (!TextUtils.isEmpty(MyBuildManager.getStorePackage()))
                                intent.setPackage(MyBuildManager.getStorePackage());
                            startActivity(intent);
                            new ActionView(ActionEnum.WentToBazaar, "1.4.4", null).Log();
                        } catch (Exception e) {
                            Toaster.Toast(MyBuildManager.getStoreError(), getApplicationContext(), true);
                        }
                    }
                });
                encouragementDialog.show();
                // Counted each time the dialog is shown, whatever the user answers.
                Encourager.addToStar(getApplicationContext());
            }
        }catch (Exception e) {}

    }

    /**
     * The dialog is built once. Its dismiss listener shows it again at once, so any dismissal
     * brings it back. Its buttons never dismiss it; they move to ContentActivity or
     * TebyanCharkhooneActivity instead.
     */
    private void showTebyanLimitedDialog(){
        if(dialog == null) {
            dialog = DialogMaker.createLongerDialog(this, R.layout.delay_charkhoone_dialog_tebyan);
            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(MainActivity.this, ContentActivity.class, null, null, false, true, false);
                }
            });
            dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(MainActivity.this, TebyanCharkhooneActivity.class, "shouldBack", "true", false, true, false);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog.show();
                }
            });
        }

        // The isShowing check stops a second show call on a dialog that is already visible.
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Sets currentState to INIT and measures the screen and dimension limits that
     * dispatchTouchEvent needs. It puts InitialLoading into the container before Assign loads the
     * landing fragment into that same container.
     */
    private void Introduce() {
        currentState = INIT;
        SCREEN_HEIGHT = DisplayManager.displayHeight(this);
        SCREEN_WIDTH = DisplayManager.displayWidth(this);
        BACK_BUTTON_MAX_X = getResources().getDimension(R.dimen.back_button_x);
        SCROLLING_EDGE_Y = getResources().getDimension(R.dimen.scrolling_edge_y);
        FragmentLoader.LoadFragment(getSupportFragmentManager(), InitialLoading.newInstance(), R.id.container, false, getApplicationContext());

        Assign();
        // Runs after Assign, so the drawer is built before any device registration starts.
        HandleFcmToken();
    }

    /**
     * HandleToolbar runs first so the drawer exists before any landing page loads. The state
     * checks then go in the same order as the theme choice in onCreate, and a user matching none
     * of them is logged out.
     */
    private void Assign() {
        HandleToolbar();
        if (ThisUser.getInstance().isPregnant())
            loadPregnantLandingPage();
        else if (ThisUser.getInstance().isNone() ||
                ThisUser.getInstance().isTtc())
            loadTtcLanginPage();
        else if (ThisUser.getInstance().isMale()) {
            // Male users leave this activity for a separate one, and currentState is not changed.
            loadMaleLandingPage();
        }
        else {
            SecurityService.getInstance().Logout(this);
        }
        // If the intent has no extras or no shouldProfile key, the lookup throws and the empty
        // catch skips it. Only the exact value "true" opens the profile, 500 ms later.
        try {
            String shouldProfile = getIntent().getExtras().getString("shouldProfile");
            if (shouldProfile.equals("true")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showProfile();
                    }
                }, 500);
            }
        } catch (Exception e) {
        }

        // Posts BackArrowTapped. This activity has no handler for that event, so any response
        // comes from other subscribers.
        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BackArrowTapped());
            }
        });
        // Shows the profile in place, unless the build has a content page, in which case it opens
        // ContentActivity with callingActivity=mainActivity.
        findViewById(R.id.profileButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MyBuildManager.hasContentPage())
                    showProfile();
                else
                    Navigator.ChangeActivitySlide(MainActivity.this,
                            ContentActivity.class, "callingActivity",
                            "mainActivity", false, true, false);
            }
        });

        try {
            final View profileButton = findViewById(R.id.profileButton);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Plays only while the profile button is fully visible, so the prompt never
                    // runs while showWhiteShadow has faded the button. The two prompts fire 3.5 s and
                    // 17 s after Assign().
                    if (profileButton.getAlpha() == 1)
                        YoYo.with(Techniques.Tada)
                                .playOn(profileButton);
                }
            }, 3500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (profileButton.getAlpha() == 1)
                        YoYo.with(Techniques.Tada)
                                .playOn(profileButton);
                }
            }, 17000);

        } catch (Exception e) {
        }
        if(SharedPreferencesHelper.GetString(getApplicationContext(), "t-parent",
                "showcase", "false").equals("false")) {
        }

    }

    /**
     * Fetches the push token at most once. A stored token ends the method, and so does a stored
     * failure flag of "true", so a failed fetch is never retried on later launches. An empty or
     * null token from Firebase is recorded as that failure.
     */
    private void HandleFcmToken() {
        if (SharedPreferencesHelper.GetString(this, "parent", "FirebaseToken", null) != null)
            return;
        if (SharedPreferencesHelper.GetString(this, "parent", "FirebaseTokenFailed", null) != null &&
                SharedPreferencesHelper.GetString(this, "parent", "FirebaseTokenFailed", null).equals("true"))
            return;
        String token = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(token))
            SharedPreferencesHelper.SetString(this, "parent", "FirebaseTokenFailed", "true");
        else {
            // On success the token is saved in preferences, copied into the device record and sent
            // with addDevice.
            SharedPreferencesHelper.SetString(this, "parent", "FirebaseToken", token);
            ThisDevice.getInstance(this).device.fcmToken = token;
            ThisDevice.getInstance(this).addDevice(this);
        }
    }

    /**
     * Wires the drawer header, footer buttons, menu rows, profile photo and update row. It reads
     * the ThisUser singleton throughout, so it must run only after onCreate has confirmed that a
     * user exists.
     */
    private void HandleToolbar() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toolbar button toggles the drawer on the right side.
        findViewById(R.id.navig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.RIGHT))
                    drawer.closeDrawer(Gravity.RIGHT);
                else {
                    drawer.openDrawer(Gravity.RIGHT);

                }
            }
        });


        // With the billing helper the header shows the phone from CharkhooneHelper. Otherwise it
        // uses the name fields: only a last name shows that name, both names show "first last",
        // and with neither it falls back to mail, then phone, then "-".
        if(MyBuildManager.hasCharkhoone()) {
            ((TextView) navigationView.findViewById(R.id.nameTextView)).
                    setText(CharkhooneHelper.getPhone(this.getApplicationContext()));
        }
        else {
            if (TextUtils.isEmpty(ThisUser.getInstance().user.firstName) &&
                    TextUtils.isEmpty(ThisUser.getInstance().user.lastName)) {
                if (!TextUtils.isEmpty(ThisUser.getInstance().user.mail))
                    ((TextView) navigationView.findViewById(R.id.nameTextView)).setText(ThisUser.getInstance().user.mail);
                else if (!TextUtils.isEmpty(ThisUser.getInstance().user.phone))
                    ((TextView) navigationView.findViewById(R.id.nameTextView)).setText(ThisUser.getInstance().user.phone);
                else
                    ((TextView) navigationView.findViewById(R.id.nameTextView)).setText("-");
            }
            else if (TextUtils.isEmpty(ThisUser.getInstance().user.firstName))
                ((TextView) navigationView.findViewById(R.id.nameTextView)).setText(ThisUser.getInstance().user.lastName);
            else if (TextUtils.isEmpty(ThisUser.getInstance().user.lastName))
                ((TextView) navigationView.findViewById(R.id.nameTextView)).setText(ThisUser.getInstance().user.firstName);
            else
                ((TextView) navigationView.findViewById(R.id.nameTextView)).setText(ThisUser.getInstance().user.firstName +
                        " " + ThisUser.getInstance().user.lastName);
        }

            // Without a user it logs out and stops, so the buttons and menu below are not wired.
            if (ThisUser.getInstance().user == null) {
                SecurityService.getInstance().Logout(this);
                return;
            }

            // The status line shows the pregnancy week or the ttc phase number inside fixed text.
            // Male users match neither branch and get no status text.
            if (ThisUser.getInstance().isPregnant())
                ((TextView) navigationView.findViewById(R.id.statusTextView)).setText
                        ("هفته " + ThisUser.getInstance().user.getPregnancyWeek() + " بارداری");

            else if (ThisUser.getInstance().isTtc() ||
                    ThisUser.getInstance().isNone())
                ((TextView) navigationView.findViewById(R.id.statusTextView)).setText
                        ("فاز " + ThisUser.getInstance().user.getTtcSituation().phase + " قاعدگی");
            // onBackPressed closes the drawer when it is open at END. The profile is shown 250 ms
            // later, after the close has started.
            navigationView.findViewById(R.id.profileButtonNavigation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showProfile();
                        }
                    }, 250);
                }
            });

        // The exit text is swapped for an unsubscribe label under the same flags that switch the
        // click handler below to the unsubscribe path.
        if(MyBuildManager.hasCharkhoone() || MyBuildManager.hasNewUnsubscribeButton())
            ((TextView) findViewById(R.id.exitText)).setText("لغو اشتراک");

        // Without the billing or new-unsubscribe flags, this shows a logout confirmation 250 ms
        // after the drawer closes. With either flag, it shows an unsubscribe confirmation at once.
        navigationView.findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

                if(!MyBuildManager.hasCharkhoone() && !MyBuildManager.hasNewUnsubscribeButton()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final Dialog dialog = DialogMaker.createStandardDialog(MainActivity.this, R.layout.are_you_sure);
                            // The confirm button is tinted to match the theme chosen in onCreate.
                            if (ThisUser.getInstance().isPregnant())
                                dialog.findViewById(R.id.ok).setBackgroundResource(R.drawable.roundedgebuttongreen5);
                            else
                                dialog.findViewById(R.id.ok).setBackgroundResource(R.drawable.roundedgebuttonpurple);
                            dialog.show();
                            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Logs the action before logging out, since the logout leaves
                                    // this screen.
                                    new ActionView(ActionEnum.Logout, null, null).Log();
                                    SecurityService.getInstance().Logout(MainActivity.this);
                                }
                            });
                            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }, 250);
                }
                else {
                    // Reuses the are_you_sure layout and replaces its header and button texts with
                    // the unsubscribe wording.
                    final Dialog dialog = DialogMaker.createStandardDialog(MainActivity.this, R.layout.are_you_sure);
                    dialog.show();
                    ((TextView) dialog.findViewById(R.id.okText))
                            .setText("بله");
                    ((TextView) dialog.findViewById(R.id.cancel)).setText("خیر");

                    ((TextView) dialog.findViewById(R.id.header)).setText("آیا مطمئن هستید می خواهید"
                            + " اشتراک خود را لغو کنید؟");

                    dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the purchase found by the last inventory query. The app quits
                            // on both success and failure; only success also logs out, without
                            // changing activity, before quitting.
                            HandleCharkhooneHelperCancelSubscription(MainActivity.this,
                                    subscriptionPurchase, new IRemoteDataReceiver() {

                            @Override
                            public void OnSuccess(Object data) {
                                dialog.dismiss();
                                Toaster.Toast("اشتراک لغو شد", MainActivity.this, true);
                                SecurityService.getInstance().LogoutNoChangeActivity(MainActivity.this);
                                IntentHelper.quit(getApplicationContext());
                            }

                            @Override
                            public void OnFailure(Object data, String error) {
                                Toaster.Toast("خطا در لغو کردن اشتراک",
                                        MainActivity.this, true);
                                IntentHelper.quit(getApplicationContext());
                            }

                            // Always reports itself relevant, so the result is delivered even
                            // after the activity has paused.
                            @Override
                            public boolean isIrrelevant() {
                                return false;
                            }
                        });
                        }
                    });
                }
            }
        });
        // Checks read permission, closes the drawer and, after 250 ms, offers camera or gallery.
        // Each choice launches its own request code for onActivityResult.
        navigationView.findViewById(R.id.profilePicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.checkForReadPermission(MainActivity.this);
                onBackPressed();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Dialog dialog = DialogMaker.createStandardDialog(MainActivity.this, R.layout.camera_or_gallery);
                        dialog.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The chooser uses GET_CONTENT as its main intent and adds a
                                // MediaStore PICK intent through EXTRA_INITIAL_INTENTS, so both
                                // kinds of picker are offered.
                                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                getIntent.setType("image/*");
                                Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                pickIntent.setType("image/*");
                                Intent chooserIntent = Intent.createChooser(getIntent, "عکس پروفایل خود را انتخاب کنید");
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
                                startActivityForResult(chooserIntent, PICK_IMAGE);
                            }
                        });
                        dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes straight to the profile image file through a
                                // FileProvider URI. The authority is the package name plus a fixed
                                // suffix and must match a provider declared in the manifest. The
                                // result is read back through imageUri rather than the returned
                                // intent.
                                File photo = new File(BitmapHelper.getProfileImagePath());
                                imageUri = FileProvider.getUriForFile(getApplicationContext(),
                                        getApplicationContext().getPackageName() + ".my.package.name.provider", photo);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        imageUri);
                                startActivityForResult(intent, TAKE_PICTURE);
                            }
                        });
                        dialog.show();
                    }
                }, 250);
            }
        });
        // Menu rows are matched later by icon in the MenuItemTappedEvent handler.
        // ic_person_black_24dp must stay unique to the profile row, or other rows would open the
        // profile.
        ArrayList<NavigationMenuItem> items = new ArrayList<>();
        // Male users get only home and website, followed by the settings and about rows shared
        // with every user.
        if (ThisUser.getInstance().isMale()) {
            items.add(new NavigationMenuItem(R.drawable.home_18dp, "صفحه نخست"));
            items.add(new NavigationMenuItem(R.drawable.ic_web_black_24dp, "وبسایت"));
        }
        else {
            items.add(new NavigationMenuItem(R.drawable.home_18dp, "صفحه نخست"));

            // The anonymous-content row appears only in builds that are not Madarsho and have a
            // content page.
            if(!MyBuildManager.isMadarsho()) {
                if (MyBuildManager.hasContentPage())
                    items.add(new NavigationMenuItem(R.drawable.mag1, getResources().getString(R.string.anonynmous_content)));
            }
            // Feedback rows need a non-empty Firebase token. With two feedback parts there are two
            // rows; otherwise there is one contact row when feedback is enabled.
            if(!TextUtils.isEmpty(TokenHelper.getFirebaseToken())) {
                if (MyBuildManager.hasTwoFeedbackParts()) {
                    items.add(new NavigationMenuItem(R.drawable.messagebubble, getResources().getString(R.string.medical_question)));
                    items.add(new NavigationMenuItem(R.drawable.messagebubble2, getResources().getString(R.string.contact_us2)));
                }
                else if (MyBuildManager.hasFeedback())
                    items.add(new NavigationMenuItem(R.drawable.messagebubble, getResources().getString(R.string.contact_us2)));
            }
            if(MyBuildManager.hasTutorial())
                items.add(new NavigationMenuItem(R.drawable.ic_headset_mic_black_24dp, "آموزش"));
            if(!MyBuildManager.isMadarsho())
                items.add(new NavigationMenuItem(R.drawable.ic_person_black_24dp, getResources().getString(R.string.profile)));

            if(!MyBuildManager.isMadarsho()) {
                items.add(new NavigationMenuItem(R.drawable.calendar, "تقویم"));
                items.add(new NavigationMenuItem(R.drawable.symbols_tip, "نکات"));
                items.add(new NavigationMenuItem(R.drawable.tools, "ابزارها"));
                if(MyBuildManager.hasVideosInsteadOfArticles())
                    items.add(new NavigationMenuItem(R.drawable.articles, "ویدیوها"));
                else
                    items.add(new NavigationMenuItem(R.drawable.articles, "مقالات"));
            }

            // Users in the none state get no medical-care row. The common-symptoms row just below
            // is added for every non-male user.
            if(!ThisUser.getInstance().isNone())
            items.add(new NavigationMenuItem(R.drawable.medical_care_symbol, "مراقبت\u200cهای پزشکی"));

            items.add(new NavigationMenuItem(R.drawable.symbols_symptom, "عوارض شایع"));
        }
        // Settings is always added; about comes last and only when the build has it.
        items.add(new NavigationMenuItem(R.drawable.ic_settings_black_24dp, "تنظیمات"));
        if(MyBuildManager.hasAboutUsMenu())
            items.add(new NavigationMenuItem(R.drawable.info, "درباره ما"));
        NavigationMenuAdapter adapter = new NavigationMenuAdapter(this, items);
        ((RecyclerView) navigationView.findViewById(R.id.navigationRecycler))
                .setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) navigationView.findViewById(R.id.navigationRecycler))
                .setAdapter(adapter);


        // Loads the saved profile photo when a file exists. The view's size, padding and colour
        // filter are reset for a photo, and the same preparation is repeated in OnSuccess and
        // onActivityResult.
        File file = BitmapHelper.getProfileFile(this);
        if (file != null) {
            ImageView profileImage = (ImageView) navigationView.findViewById(R.id.profilePictureImage);
            profileImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            profileImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            profileImage.setPadding(0, 0, 0, 0);
            profileImage.clearColorFilter();
            profileImage.invalidate();
            // Disk and memory caching are off, so a new photo saved at the same path is shown
            // instead of a cached old one. The listener returns false in both callbacks, leaving
            // Glide's own handling in place.
            Glide.with(this)
                    .load(file)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(new RequestListener<File, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(profileImage);
        }
        // Closes the drawer, then opens the share flow 250 ms later.
        navigationView.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IntentHelper.shareApp(MainActivity.this);
                    }
                }, 250);
            }
        });

        // A version check result of 1 hides the whole update row. Any other result shows it,
        // tinted by theme, and makes it open the update dialog.
        if (VersionHelper.checkVersion(this) == 1) {
            navigationView.findViewById(R.id.updateFrame).setVisibility(View.INVISIBLE);
            navigationView.findViewById(R.id.updateText).setVisibility(View.INVISIBLE);
            navigationView.findViewById(R.id.updateImage).setVisibility(View.INVISIBLE);
        } else {
            if(ThisUser.getInstance().isPregnant())
                navigationView.findViewById(R.id.updateFrame).setBackgroundColor(Color.parseColor("#E4FBFF"));
            else
                navigationView.findViewById(R.id.updateFrame).setBackgroundColor(Color.parseColor("#E2DAEF"));
            navigationView.findViewById(R.id.updateFrame).setVisibility(View.VISIBLE);
            navigationView.findViewById(R.id.updateText).setVisibility(View.VISIBLE);
            navigationView.findViewById(R.id.updateImage).setVisibility(View.VISIBLE);
            navigationView.findViewById(R.id.updateFrame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The version text is the first three characters of
                            // applicationLastVersion; for example, "1.4.2" is shown as "1.4".
                            final Dialog updateDialog = DialogMaker.createDialog(MainActivity.this, 1, null, R.layout.update_app,
                                    17, 0.08, 0.0, false, 0.86, 0.6);
                            ((TextView) updateDialog.findViewById(R.id.versionText)).
                                    setText(ApplicationData.getInstance().getConstants(getApplicationContext()).
                                            applicationLastVersion.substring(0, 3));
                            ((TextView) updateDialog.findViewById(R.id.updateText)).
                                    setText(ApplicationData.getInstance().getConstants(getApplicationContext()).getNewVersionMessage());
                            updateDialog.show();
                            updateDialog.findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateDialog.dismiss();
                                    // Opens the store with ACTION_VIEW, using the same package
                                    // restriction and error toast as the encouragement dialog.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(MyBuildManager.getStoreUrl(getApplicationContext()));
                                        if(!TextUtils.isEmpty(MyBuildManager.getStorePackage()))
                                            intent.setPackage(MyBuildManager.getStorePackage());
                                        startActivity(intent);
                                        new ActionView(ActionEnum.WentToBazaar, "1.4.4", null).Log();
                                    } catch (Exception e) {
                                        Toaster.Toast(MyBuildManager.getStoreError(), getApplicationContext(), true);
                                    }
                                }
                            });
                            updateDialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateDialog.dismiss();
                                }
                            });
                        }
                    }, 250);
                }
            });
        }

        // Shown each time the drawer is built until seenTutorial is "true". Both dialog buttons
        // set it, but closing the dialog any other way leaves it unset.
        if(!SharedPreferencesHelper.GetString(getApplicationContext(), "parent-tut", "seenTutorial", "false").equals("true")) {
            showTutorialDialog();
        }
    }

    /**
     * Returns before touching preferences in builds without a tutorial, so seenTutorial stays
     * unset there.
     */
    private void showTutorialDialog() {
        if(!MyBuildManager.hasTutorial())
            return;
        final Dialog dialog = DialogMaker.createLongerDialog(this, R.layout.view_tutorials);
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferencesHelper.SetString(getApplicationContext(), "parent-tut", "seenTutorial", "true");
                Navigator.ChangeActivitySlide(MainActivity.this, TutorialActivity.class, null, null, false, true, false);
            }
        });
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesHelper.SetString(getApplicationContext(), "parent-tut", "seenTutorial", "true");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * currentState is set before loading, so onBackPressed treats this screen as a landing page
     * rather than the profile.
     */
    private void loadPregnantLandingPage() {
        currentState = PREGNANT;
        FragmentLoader.LoadFragment(getSupportFragmentManager(),
                PregnantLandingFragment.newInstance(), R.id.container,
                false, getApplicationContext());
    }

    public void loadTtcLanginPage() {
        currentState = TTC;
        FragmentLoader.LoadFragment(getSupportFragmentManager(),
                TtcLandingFragmentNew.newInstance(), R.id.container,
                false, getApplicationContext());
    }

    /**
     * Hands the male user to JavanehMaleActivity without setting currentState.
     */
    public void loadMaleLandingPage() {
        Navigator.ChangeActivitySlide(this, JavanehMaleActivity.class, null, null, true, false, false);
    }

    /**
     * Back never reaches super here, so it never finishes the activity by itself. An open drawer
     * is closed; on a landing page BackArrowTapped is posted; on the profile the white shadow is
     * hidden and the landing page is reloaded after 350 ms for pregnant users or 150 ms otherwise.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            if(currentState != PROFILE)
                EventBus.getDefault().post(new BackArrowTapped());
            else if(showWhiteShadow(false)) {
                if (ThisUser.getInstance().isPregnant())
                    new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            loadPregnantLandingPage();
                    }
                }, 350);
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadTtcLanginPage();
                        }
                    }, 150);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.purple_main, menu);
        return true;
    }

    /**
     * Returning false keeps the options menu from being displayed, even though onCreateOptionsMenu
     * inflated it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; other items go to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.END);
        return true;
    }

    /**
     * Only File results are handled, namely the saved profile picture; other payloads, such as the
     * User.Fetch result, are ignored. The work is posted to the UI thread so it runs correctly
     * whatever thread the caller uses.
     */
    @Override
    public void OnSuccess(Object data) {
        if (data instanceof File) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final File file = (File) data;
                    NavigationView navigationView = (NavigationView) ((DrawerLayout) findViewById(R.id.drawer_layout)).
                            findViewById(R.id.nav_view);
                    ImageView profileImage = (ImageView) navigationView.findViewById(R.id.profilePictureImage);
                    profileImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    profileImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    profileImage.setPadding(0, 0, 0, 0);
                    profileImage.clearColorFilter();
                    profileImage.invalidate();
                    Glide.with(MainActivity.this)
                            .load(file)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(profileImage);
                    // Swaps the progress spinner back for the image, undoing what onActivityResult
                    // set when the pick began.
                    navigationView.findViewById(R.id.profileProgress).setVisibility(View.INVISIBLE);
                    navigationView.findViewById(R.id.profilePictureImage).setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * On any failure it only restores the image view and hides the spinner, so the old picture
     * stays.
     */
    @Override
    public void OnFailure(Object data, String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NavigationView navigationView = (NavigationView) ((DrawerLayout) findViewById(R.id.drawer_layout)).
                        findViewById(R.id.nav_view);
                navigationView.findViewById(R.id.profileProgress).setVisibility(View.INVISIBLE);
                navigationView.findViewById(R.id.profilePictureImage).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clears page state and pregnancy milestone dates, then restarts the activity with its own
     * intent so onCreate picks the theme and landing page again. It always returns false.
     */
    public boolean resetTheme() {
        PageState.getInstance().reset(this);
        if (ApplicationData.getInstance() != null && ApplicationData.getInstance().getFixedApplicationData() != null)
            ApplicationData.getInstance().getFixedApplicationData().resetPregnantMilestoneDates();
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        return false;
    }

    @SuppressLint("WrongViewCast")
    public boolean showWhiteShadow(boolean show) {
        if (whiteShadowIsLocked)
            return false;
        whiteShadowIsLocked = true;

        if (show) {
            findViewById(R.id.profileButton).animate().alpha(0).setDuration(150);
            findViewById(R.id.backArrow).animate().translationX(0).setDuration(300);
            findViewById(R.id.whiteShadow).animate().alpha(1).setDuration(300);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    whiteShadowIsLocked = false;
                }
            }, 300);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (findViewById(R.id.profileButton).getAlpha() < 1)
                        findViewById(R.id.profileButton).animate().alpha(1).setDuration(200);
                }
            }, 380);

            // Slides the back arrow 70 dp to the left; with a density of 3.0 that is -210 px.
            findViewById(R.id.backArrow).animate().translationX(-70 * DisplayManager.getDensity()).setDuration(200);
            findViewById(R.id.whiteShadow).animate().alpha(0).setDuration(150);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    whiteShadowIsLocked = false;
                }
            }, 580);
        }

        return true;
    }

    /**
     * Registering here and unregistering in onPause keeps the two calls paired, since greenrobot
     * EventBus throws if the same subscriber is registered twice.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        isIrrelevant = false;
        EventBus.getDefault().register(this);
        TodayHelper.checkReset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving errors are swallowed, so the unregister and flag update below always run.
        try {
            PageState.getInstance().saveToSp(this);
            ThisUser.save(this);
        }
        catch(Exception e) {}
        EventBus.getDefault().unregister(this);
        isIrrelevant = true;
        MadarshoAnalyticsLogger.GetInstance().SaveToSp(getApplicationContext());
    }

    @Subscribe
    public void onEvent(final SyncEvent e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e.type.equals("sync")) {
                    findViewById(R.id.syncProgress).setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.Flash)
                            .duration(900)
                            .playOn(findViewById(R.id.syncProgress));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.syncProgress).setVisibility(View.GONE);
                        }
                    }, 900);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final MenuItemTappedEvent e) {
        // onBackPressed first closes the drawer. After 250 ms the profile row, identified by its
        // icon, clicks the drawer profile button, whose handler calls onBackPressed again and
        // shows the profile 250 ms later. Every other row is re-posted as MenuItemTappedEvent2.
        onBackPressed();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(e.item.icon == R.drawable.ic_person_black_24dp) {
                    findViewById(R.id.profileButtonNavigation).performClick();
                }
                else
                    EventBus.getDefault().post(new MenuItemTappedEvent2(e));
            }
        }, 250);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NavigationView navigationView = (NavigationView) ((DrawerLayout) findViewById(R.id.drawer_layout)).
                findViewById(R.id.nav_view);

        // On a gallery pick the spinner is shown before the data check. BitmapHelper saves the
        // image, and its result returns through OnSuccess or OnFailure on this activity. A
        // cancelled or failed result simply restores the image view.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                new ActionView(ActionEnum.AddedPhoto, "gallery", null).Log();
                navigationView.findViewById(R.id.profileProgress).setVisibility(View.VISIBLE);
                navigationView.findViewById(R.id.profilePictureImage).setVisibility(View.INVISIBLE);
                if (data == null)
                    return;
                BitmapHelper.SaveIntentAsImage(this, this, data);
            } else if (requestCode == TAKE_PICTURE) {
                new ActionView(ActionEnum.AddedPhoto, "camera", null).Log();
                try {
                    // notifyChange tells content observers that the captured file at imageUri has
                    // new data.
                    MainActivity.this.getContentResolver().notifyChange(imageUri, null);
                    ImageView imageView = (ImageView) navigationView.findViewById(R.id.profilePictureImage);
                    imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    imageView.setPadding(0, 0, 0, 0);
                    imageView.clearColorFilter();
                    imageView.invalidate();
                    Glide.with(this)
                            .load(imageUri)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(imageView);
                    // The saved path swaps the URI's "external_files" segment for the external
                    // storage directory. For example, "/external_files/p/me.jpg" becomes "<storage
                    // dir>/p/me.jpg".
                    SharedPreferencesHelper.SetString(this, "parent2", "profileImage",
                            (imageUri.getPath().replace("external_files", Environment.getExternalStorageDirectory().toString())));
                } catch (Exception e) {
                    Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            navigationView.findViewById(R.id.profileProgress).setVisibility(View.INVISIBLE);
            navigationView.findViewById(R.id.profilePictureImage).setVisibility(View.VISIBLE);
        }

    }

    @Subscribe
    public void onEvent(UnverifiedEvent event) {
        // Unverified users are sent to phone verification.
        Navigator.ChangeActivitySlide(this, VerifyPhoneActivity.class, null, null, true, false, true);
    }


    @Subscribe
    public void onEvent(NoFirstDataEvent event) {
        // Users with no first data are sent to FillLmpActivity.
        Navigator.ChangeActivitySlide(this, FillLmpActivity.class, null, null, true, false, true);
    }

    @Subscribe
    public void OnEvent(SyncEvent event) {
        if(event.type.toLowerCase().equals("user")) {
            PageState.getInstance().reset(this);
            new Tips().InvalidateCache(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new User(MainActivity.this).Fetch(MainActivity.this, true, MainActivity.this);
                        }
                    }, 1000);
                }
            });
        }
        else if(event.type.toLowerCase().equals("constant")) {
            SecurityService.getInstance().Logout(this);
        }
    }

    @Override
    public boolean isIrrelevant() {
        return isIrrelevant;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so every resource lookup in this activity already uses the "fa"
        // locale.
        super.attachBaseContext(MyContextWrapper.wrap(base, "fa"));
        CultureHelper.ChangeCulture(this, "fa");
    }

    /**
     * The billing helper is null until CharkhooneHelper.getHelper succeeds. onDestroy passes it to
     * destroyHelper even when it is still null.
     */
    private IabHelper mHelper;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CharkhooneHelper.destroyHelper(mHelper);
    }
    /**
     * The first call gets a helper, registers for purchase-update broadcasts and queries the
     * inventory. Later calls only re-query and ignore a query already in progress. The listener
     * below applies the result to the activate button, the blur and hasSubscription.
     */
    public void handleCharkhoone() {
        if(mHelper == null) {
            CharkhooneHelper.getHelper(getApplicationContext(), new IRemoteDataReceiver() {
                @Override
                public void OnSuccess(Object data) {
                    if(data instanceof IabHelper) {
                        mHelper = (IabHelper) data;
                        IabBroadcastReceiver mBroadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        MainActivity.this.registerReceiver(mBroadcastReceiver, broadcastFilter);
                        try {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            // When another query is still running, the activate button is shown
                            // and no inventory result arrives from this call.
                            findViewById(R.id.activateButton).setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void OnFailure(Object data, String error) {
                    findViewById(R.id.activateButton).setVisibility(View.VISIBLE);
                }

                @Override
                public boolean isIrrelevant() {
                    return false;
                }
            });
        }
        else {
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
            }
        }
    }
    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
        }
    }

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Leaves the views untouched when no helper is held.
            if (mHelper == null) return;

            // A failed query shows the activate button and blurs the screen. hasSubscription keeps
            // its earlier value, so touches stay gated from the start.
            if (result.isFailure()) {
                findViewById(R.id.activateButton).setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new BlurOthersEvent(true));
                return;
            }

            // Only the SKU from CharkhooneHelper counts as a subscription; any other purchase in
            // the inventory is ignored.
            subscriptionPurchase = inventory
                    .getPurchase(CharkhooneHelper.getSubscriptionSku());
            hasSubscription = (subscriptionPurchase != null);
            if(hasSubscription) {
                findViewById(R.id.activateButton).setVisibility(View.INVISIBLE);
                EventBus.getDefault().post(new BlurOthersEvent(false));
            }
            else {
                findViewById(R.id.activateButton).setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new BlurOthersEvent(true));
            }
        }
    };

    /**
     * Called on each blocked touch; the isShowing check keeps it to one visible dialog. The OK
     * button records dum-par/seen and opens the subscription screen without dismissing the dialog.
     */
    private void showDialog() {
        if(dialog == null) {
            dialog = DialogMaker.createStandardDialog(this, R.layout.delay_charkhoone_dialog);
            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferencesHelper.SetString(getApplicationContext(), "dum-par", "seen", "true");
                    Navigator.ChangeActivitySlide(MainActivity.this, CharkhooneActivity.class, "shouldBack", "true", false, true, false);
                }
            });
        }

        if (!dialog.isShowing())
            dialog.show();
    }

    // Without a subscription, only touches in the allowed areas pass through; others show the subscribe dialog.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gate applies to every MotionEvent, moves and ups included, and only in builds with
        // delayed billing. Returning true consumes the event, so no view receives it.
        if(!hasSubscription && MyBuildManager.hasDelayedCharkhoone()) {
            if(currentState2 == INIT) {
                if((SCREEN_WIDTH / event.getX()) > ARTICLES_RATIO_MAX_X &&
                        (SCREEN_HEIGHT / event.getY()) < ARTICLES_RATIO_MAX_Y &&
                        (SCREEN_HEIGHT / event.getY()) > ARTICLES_RATIO_MIN_Y)
                    return super.dispatchTouchEvent(event);
                else {
                    showDialog();
                    return true;
                }
            }
            else {
                // Outside INIT state, touches left of the back-button limit or below the scrolling
                // edge pass. For example, with a limit of 150 px, a touch at x=100 passes anywhere
                // on the screen.
                if(event.getX() < BACK_BUTTON_MAX_X ||
                        (event.getY() > SCROLLING_EDGE_Y))
                    return super.dispatchTouchEvent(event);
                else {
                    showDialog();
                    return true;
                }
            }
        }
        else
            return super.dispatchTouchEvent(event);
    }

    /**
     * An instance method that writes the shared static field, so the value carries over to later
     * MainActivity instances.
     */
    public void setCurrentState2(int currentState2) {
        MainActivity.currentState2 = currentState2;
    }

    public void showProfile() {
        // Setting PROFILE is what makes the next back press hide the white shadow and return to
        // the landing page.
        currentState = PROFILE;
        FragmentLoader.LoadFragment(getSupportFragmentManager(),
                ProfileFragment.newInstance(), R.id.container,
                R.anim.fade_in, R.anim.fade_out_fast, getApplicationContext());
    }
}
