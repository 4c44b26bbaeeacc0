/*
 * Launch screen that decides where the app starts. A build without login goes straight to
 * registration; otherwise it fetches Constant, then User if an access token is stored, then
 * FixedApplicationData, and opens the main screen. Each fetch reports back through OnSuccess or
 * OnFailure, which choose the next step by the result's type or by text in the failure message.
 * Between the first two fetches an optional or forced update dialog may appear, and when no
 * session can be used the register, login and content buttons are revealed instead. EventBus
 * events received while the screen is resumed can move to phone verification or FillLmpActivity,
 * or log out.
 */
package android.padidar.madarsho.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.Vas3gActivityAdapter;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.CustomComponents.MyContextWrapper;
import android.padidar.madarsho.Dtos.Constant;
import android.padidar.madarsho.Dtos.FixedApplicationData;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Events.NoFirstDataEvent;
import android.padidar.madarsho.Events.UnverifiedEvent;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Network.NetworkingConstants;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.CultureHelper;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.Encourager;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.Utility.VersionHelper;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Calendar;

/**
 * Passes itself to each Fetch call; results arrive through OnSuccess and OnFailure, which it
 * implements for IRemoteDataReceiver.
 */
public class Splash extends Vas3gActivityAdapter implements IRemoteDataReceiver
{
    /**
     * Static, so it is shared by every Splash instance: true from onStop until the next onStart or
     * onCreate, and reported through isIrrelevant().
     */
    public static boolean isIrrelevant = false;
    /**
     * Modulus for the launch counter in OnSuccess; with 7, the optional update dialog can appear
     * on at most one in seven successful Constant fetches.
     */
    public static final int NEW_VERSION_THRESHOLD = 7;
    /**
     * Set by the first back press and cleared 2500 ms later by a posted Runnable; a second press
     * while it is true leaves for the home screen.
     */
    public boolean shouldExitOnBackPress;
    /**
     * Read once in onCreate; when true, the register and login buttons open the dialog from
     * showDialog instead of their screens.
     */
    boolean isLimitedByShokoofe = false;
    /**
     * Holds the lazily built dialog from showDialog across taps; the other dialogs in this class
     * are locals that shadow this name.
     */
    Dialog dialog ;

    @Override
    protected void onStop()
    {
        super.onStop();
        // Set after super.onStop so isIrrelevant() reports true while the screen is hidden.
        isIrrelevant = true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        isIrrelevant = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Reset here too, because the static flag may still be true from an earlier instance that
        // was stopped.
        isIrrelevant = false;
        setContentView(R.layout.activity_purple_splash);
        TodayHelper.resetToday();
        // Only the exact stored string "true" under "limited" in the "teb-par" preferences sets
        // the flag; a missing value falls back to "false".
        isLimitedByShokoofe = SharedPreferencesHelper.GetString(
                getApplicationContext(),
                "teb-par",
                "limited",
                "false").equals("true");

        ((IScreenTracker) getApplication()).trackScreen("splash");
        // Translucent status bar is requested only on Lollipop and later.
        if (MyBuildManager.isVersionGreaterOrEqualToLollipop())
        {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Builds without login hand over to RegisterZeroLevel at once; the return skips all view
        // wiring and the Constant fetch, so none of the callbacks below run.
        if (!MyBuildManager.hasLogin())
        {
            Navigator.ChangeActivity(this,RegisterZeroLevel.class , true);
            return;
        }

        // Intro, login, register and content labels come from remote config only in builds with
        // the new splash; otherwise the layout's own text stays.
        if (MyBuildManager.hasNewSplash()){
            TextView loginText = (TextView) findViewById(R.id.loginText);
            TextView registerText = (TextView) findViewById(R.id.registerText);
            TextView contentText = (TextView) findViewById(R.id.contentText);
            TextView explanationText = (TextView) findViewById(R.id.explanationText);
            explanationText.setText(RemoteConfigHelper.getRemote("intro_text"));
            loginText.setText(RemoteConfigHelper.getRemote("login_text"));
            registerText.setText(RemoteConfigHelper.getRemote("register_text"));
            contentText.setText(RemoteConfigHelper.getRemote("content_text"));
        }

        // The background image is loaded from the web base address, not from resources.
        BitmapHelper.loadImageInteger(this,
                (ImageView) findViewById(R.id.backgroundImage),
                NetworkingConstants.getBaseAddressForWeb() + "/amirali/intro.jpg",
                null,
                null);

        findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("WrongViewCast")
            @Override
            public void onClick(View v)
            {
                // Retry restores the loading state: the button slides 66 dp down, the progress
                // returns to full scale, the network client is rebuilt and Constant is fetched
                // again with the flag true. OnFailure undoes the first two moves.
                findViewById(R.id.retryButton).animate().translationY(66 * DisplayManager.getDensity(Splash.this));
                findViewById(R.id.progress).animate().scaleX(1).scaleY(1);
                NetworkManager.resetMadarshoClient();
                new Constant(Splash.this).Fetch(Splash.this, true, Splash.this);
            }
        });

        // First Constant fetch; its success starts the chain in OnSuccess, and its failure shows
        // the retry state in OnFailure.
        new Constant(Splash.this).Fetch(Splash.this, false, Splash.this);

        // A tap on the dateutil view opens a dialog that adds a number of days to a Persian date.
        findViewById(R.id.dateutil).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog = DialogMaker.createDialog(Splash.this,
                        1,
                        null,
                        R.layout.date_util,
                        Gravity.CENTER,
                        0.08,
                        0,
                        false,
                        0.86,
                        0.6);
                dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            PersianCalendar p = new PersianCalendar(((EditText) dialog.findViewById(R.id.dateEditText)).getText().toString());
                            // An empty or non-numeric day count makes parseInt throw
                            // NumberFormatException, which is swallowed, so the result text keeps
                            // its previous value.
                            int howMany = Integer.parseInt(((EditText) dialog.findViewById(R.id.howManyDays)).getText().toString());
                            // The day count goes in through the Calendar.DAY_OF_YEAR field, and
                            // the returned calendar, not p, is what gets shown.
                            PersianCalendar result = p.addPersianDateToClone(Calendar.DAY_OF_YEAR, howMany);
                            ((TextView) dialog.findViewById(R.id.resultTextView)).setText(result.toMadarshoString());
                        }
                        catch (NumberFormatException ex) { }
                    }
                });
                dialog.show();
            }
        });

        final View revealText = findViewById(R.id.revealText);

        findViewById(R.id.logoImage).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a fully transparent text reacts, so taps during the fade in, the second it
                // is shown, or the fade out are ignored.
                if (revealText.getAlpha() == 0)
                {
                    try
                    {
                        revealText.animate().alpha(1);
                        // After 1000 ms the text fades back to alpha 0, which re-arms the check
                        // above.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                revealText.animate().alpha(0);
                            }
                        }, 1000);
                    }
                    catch (Exception ex) { }
                }
            }
        });

        // The settings button is wired only in builds with hasCharkhoone2; others make it
        // INVISIBLE, which keeps its space. handleRegisterIntro shows it again under the same
        // check.
        if(MyBuildManager.hasCharkhoone2()){

            findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.ChangeActivitySlide(Splash.this , SettingsActivity.class
                    , "callingActivity" ,"splash" ,false ,true,false);
                }
            });
        }else{

            findViewById(R.id.settings_button).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Dispatches on the result's type: Constant leads to the version check and then User or the
     * intro buttons, User leads to FixedApplicationData or logout, and FixedApplicationData opens
     * the main screen.
     */
    @Override
    public void OnSuccess(Object result)
    {
        if (result instanceof Constant)
        {
            // The code is handled below as 1, 2 or 3: 1 continues, 2 offers an optional update
            // dialog, 3 shows a forced one.
            int versionResult = VersionHelper.checkVersion(this);
            // Launch counter stored as a string under "newVersion" in the "parent" preferences; it
            // is parsed, incremented and wrapped by NEW_VERSION_THRESHOLD before being saved.
            int newVersionCounter = Integer.parseInt(
                    SharedPreferencesHelper.GetString(this, "parent", "newVersion", "0")) + 1;
            // Example: stored "0" gives 1, so the version branch runs; stored "6" gives 7 % 7 = 0,
            // and the next launch is back to 1. handleRegisterIntro clears "parent", so the count
            // then starts from 1 again.
            newVersionCounter = newVersionCounter % NEW_VERSION_THRESHOLD;
            SharedPreferencesHelper.SetString(this, "parent", "newVersion", String.valueOf(newVersionCounter));

            // Code 3 always enters this branch, code 2 only when the counter is 1; otherwise the
            // else branch continues exactly as code 1 does.
            if (newVersionCounter == 1 || versionResult == 3)
            {
                if (versionResult == 1)
                {
                    // A stored access token leads to the profile fetch; without one the register
                    // and login buttons are shown.
                    if (SecurityService.getInstance().GetAccessToken(getApplicationContext()) != null)
                    {
                        new User(this).Fetch(this, false, this);
                    }
                    else
                    {
                        handleRegisterIntro();
                    }
                }
                else if (versionResult == 2)
                {
                    // Dialog width is the display width divided by 1.1, capped at 460 dp. Example:
                    // 1080 px at density 3 gives 981 against a 1380 cap, so 981 wide with (1080 -
                    // 981) / 2 on the left; 1600 px at density 2 is capped at 920, offset 340.
                    double widthDouble = DisplayManager.displayWidth(this);
                    double a = widthDouble / 1.1;
                    int width = (int) a;
                    int mmLH = (int) (460 * DisplayManager.getDensity(this));
                    if (mmLH < width)
                    {
                        width = mmLH;
                    }
                    // The version label takes only the first three characters of
                    // applicationLastVersion, so a value of the form x.y.z reads as x.y.
                    final Dialog dialog = DialogMaker.createDialogActual(Splash.this,
                            1,
                            null,
                            R.layout.update_app,
                            Gravity.CENTER,
                            (DisplayManager.displayWidth(Splash.this) - width) / 2,
                            0,
                            false,
                            width,
                            (int) this.getResources().getDimension(R.dimen.update_app_height));

                    ((TextView) dialog.findViewById(R.id.versionText)).setText(
                            ApplicationData.getInstance().getConstants(this.getApplicationContext()).applicationLastVersion.substring(0, 3));
                    ((TextView) dialog.findViewById(R.id.updateText)).setText(
                            ApplicationData.getInstance().getConstants(this.getApplicationContext()).getNewVersionMessage());
                    // Both buttons dismiss the dialog, and the dismiss listener below then fetches
                    // User, so startup continues whichever is chosen.
                    dialog.show();

                    dialog.findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Dismissed first, which already starts the User fetch, then the store
                            // page is opened.
                            dialog.dismiss();
                            try
                            {
                                // The intent is pinned to the store package only when the build
                                // names one; otherwise any ACTION_VIEW handler may open the URL. A
                                // failure to start shows the build's store error toast.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(MyBuildManager.getStoreUrl(getApplicationContext()));
                                if (!TextUtils.isEmpty(MyBuildManager.getStorePackage()))
                                {
                                    intent.setPackage(MyBuildManager.getStorePackage());
                                }

                                startActivity(intent);
                                // Logged only after startActivity returns, so a failed launch
                                // records no event.
                                new ActionView(ActionEnum.WentToBazaar,"1.4.4",null).Log();
                            } catch (Exception ex)
                            {
                                Toaster.Toast(MyBuildManager.getStoreError(), getApplicationContext(), true);
                            }
                        }
                    });

                    dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // Declining is logged as NoUpdate; the dismiss still leads to the User
                            // fetch.
                            new ActionView(ActionEnum.NoUpdate,"1.4.4",null).Log();
                        }
                    });

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            // Continues the chain as if the version check had passed, however the
                            // dialog was closed.
                            new User(Splash.this).Fetch(Splash.this, false, Splash.this);
                        }
                    });
                }
                else if (versionResult == 3)
                {
                    // Same size and placement as the optional dialog; only the buttons and the
                    // dismiss behaviour differ.
                    double widthDouble = DisplayManager.displayWidth(this);
                    double a = widthDouble / 1.1;
                    int width = (int) a;
                    int mmLH = (int) (460 * DisplayManager.getDensity(this));
                    if (mmLH < width)
                    {
                        width = mmLH;
                    }
                    final Dialog dialog = DialogMaker.createDialogActual(Splash.this,
                            1,
                            null,
                            R.layout.update_app,
                            Gravity.CENTER,
                            (DisplayManager.displayWidth(Splash.this) - width) / 2,
                            0,
                            false,
                            width,
                            (int) Splash.this.getResources().getDimension(R.dimen.update_app_height));

                    ((TextView) dialog.findViewById(R.id.versionText)).setText(
                            ApplicationData.getInstance().getConstants(this.getApplicationContext()).applicationLastVersion.substring(0, 3));
                    ((TextView) dialog.findViewById(R.id.updateText)).setText(
                            ApplicationData.getInstance().getConstants(this.getApplicationContext()).getNewVersionMessage());
                    dialog.show();

                    dialog.findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Because of the reshow listener below, this dismiss brings the dialog
                            // straight back, so it is still up when the user returns from the
                            // store.
                            dialog.dismiss();
                            try
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(MyBuildManager.getStoreUrl(getApplicationContext()));
                                if (!TextUtils.isEmpty(MyBuildManager.getStorePackage()))
                                {
                                    intent.setPackage(MyBuildManager.getStorePackage());
                                }
                                startActivity(intent);
                                // Logged with "forced" where the optional dialog passes null.
                                new ActionView(ActionEnum.WentToBazaar,"1.4.4","forced").Log();

                            }
                            catch (Exception ex)
                            {
                                Toaster.Toast(MyBuildManager.getStoreError(), getApplicationContext(), true);
                            }
                        }
                    });

                    // Cancel is greyed and never dismisses: a tap only shows a toast and wobbles
                    // the button.
                    final FarsiTextView theLinkTextView = (FarsiTextView) dialog.findViewById(R.id.cancelButton);
                    theLinkTextView.setTextColor(Color.GRAY);
                    dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Toaster.Toast("\u0644\u0637\u0641\u0627 \u062d\u062a\u0645\u0627 \u0628\u0647 \u0631\u0648\u0632 \u0631\u0633\u0627\u0646\u06cc \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f",Splash.this ,true);
                            YoYo.with(Techniques.Wobble).playOn(v);
                        }
                    });

                    // A forced update: the dialog reappears whenever it is dismissed
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface)
                        {
                            dialog.show();
                        }
                    });
                }
            }
            else
            {
                // Same path as code 1: profile fetch with a token, intro buttons without.
                if (SecurityService.getInstance().GetAccessToken(getApplicationContext()) != null)
                {
                    new User(this).Fetch(this, false, this);
                }
                else
                {
                    handleRegisterIntro();
                }
            }

        }
        else if (result instanceof User) {

            // A profile without a last period ends the session instead of continuing the chain.
            if (((User) result).getLastPeriod() == null)
            {
                SecurityService.getInstance().Logout(this);
            }
            else
            {
                // The progress is hidden once the profile arrives; the last fetch loads
                // FixedApplicationData.
                findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                new FixedApplicationData(this).Fetch(this, false, this);
            }
        }
        else if (result instanceof FixedApplicationData)
        {
            // Final step: the main screen opens with the key from fromNotification, then a web
            // push page is opened over it.
            Encourager.addToStar(getApplicationContext());
            Navigator.ChangeActivitySlide(this, MainActivity.class, fromNotification(), "true", true, false, true);
            openNotifiedPage();
        }
    }

    /**
     * A tapped notification (MyFirebaseMessagingService.showCustomNotification, MyAlarm) opens this
     * screen with "fromNotif-wbw" or "fromNotif-ovul" set; the landing fragments look for it on the
     * main screen's intent as the string "true".
     */
    private String fromNotification()
    {
        if (getIntent().getBooleanExtra("fromNotif-wbw", false))
            return "fromNotif-wbw";
        if (getIntent().getBooleanExtra("fromNotif-ovul", false))
            return "fromNotif-ovul";
        return null;
    }

    /**
     * A tapped web push ("fromNotif-web" with its "fromNotif-url") opens its page over the main
     * screen, as the tap of the actionId 2 notification opens WebActivity with the url.
     */
    private void openNotifiedPage()
    {
        if (getIntent().getBooleanExtra("fromNotif-web", false))
            Navigator.ChangeActivitySlide(this, WebActivity.class, "url", getIntent().getStringExtra("fromNotif-url"), false, true, false);
    }

    /**
     * Chooses recovery by the failure message: null or unmatched text shows the retry state, "401"
     * or the User key shows the intro buttons, and "no cache" is split by which data type the text
     * names.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public void OnFailure(Object result, String message)
    {
        // An unverified user's fetch fails right after the screen has left for VerifyPhoneActivity,
        // which still needs the session.
        if (isFinishing())
            return;
        if (message == null)
        {
            // Retry state: the button slides back to its place and the progress shrinks to 0.4,
            // undoing the retry tap.
            findViewById(R.id.retryButton).animate().translationY(0);
            findViewById(R.id.progress).animate().scaleX(0.4f).scaleY(0.4f);
        }
        else if (message != null && message.contains("401"))
        {
            // An authorization failure shows register and login instead of retrying.
            handleRegisterIntro();
        }
        else if (message.contains("no cache"))
        {
            // Without cached FixedApplicationData the main screen still opens, as on success but
            // without Encourager.addToStar.
            if (message.contains("FixedApplicationData"))
            {
                Navigator.ChangeActivitySlide(this, MainActivity.class, fromNotification(), "true", true, false, true);
                openNotifiedPage();
            }
            else if (message.contains("Constant"))
            {
                // Nothing can start without Constant, so its missing cache shows a toast and the
                // retry state.
                Toaster.Toast("\u0644\u0637\u0641\u0627 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0648\u0635\u0644 \u0634\u0648\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0633\u0639\u06cc \u06a9\u0646\u06cc\u062f", this, true);
                findViewById(R.id.progress).animate().scaleX(0.4f).scaleY(0.4f);
                findViewById(R.id.retryButton).animate().translationY(0);
            }
            else
            {
                // Any other uncached type falls back to the intro buttons.
                handleRegisterIntro();
            }

        }
        else if (message.contains(new User(getApplicationContext()).getKey()))
        {
            // A message containing the key of a User instance made just for the comparison shows
            // the intro buttons.
            handleRegisterIntro();
        }
        else
        {
            // Any other message leaves the user at the retry button.
            findViewById(R.id.retryButton).animate().translationY(0);
            findViewById(R.id.progress).animate().scaleX(0.4f).scaleY(0.4f);
        }
    }

    /**
     * Puts the screen in its entry state when no session is usable: clears the "parent"
     * preferences, hides the progress and fades in register, login and, per build, content and
     * settings.
     */
    private void handleRegisterIntro()
    {
        // This also drops the "newVersion" launch counter kept under "parent".
        SharedPreferencesHelper.ClearParent(getApplicationContext(), "parent");
        findViewById(R.id.progress).setVisibility(View.GONE);

        if(MyBuildManager.hasCharkhoone2()){

            findViewById(R.id.settings_button).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.explanationText).setVisibility(View.VISIBLE);

        findViewById(R.id.register).setVisibility(View.VISIBLE);
        findViewById(R.id.register).animate().alpha(1);
        findViewById(R.id.login).setVisibility(View.VISIBLE);
        findViewById(R.id.login).animate().alpha(1);

        // Listeners are set on each run, replacing earlier ones; with the limited flag both
        // buttons show the dialog from showDialog instead of navigating.
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tap is recorded before the branch, so limited taps are counted too.
                MyAppSeeHelper.tappedSplashButton("register");
                if(isLimitedByShokoofe) {

                    showDialog();

                }else {
                    Navigator.ChangeActivitySlide(
                            Splash.this,
                            RegisterZeroLevel.class,
                            null, null,
                            false, true, false);
                }
            }
        });
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MyAppSeeHelper.tappedSplashButton("login");
                if(isLimitedByShokoofe){
                    showDialog();
                }else {
                    Navigator.ChangeActivitySlide(
                            Splash.this,
                            LoginActivity.class,
                            null, null,
                            false, true, false);
                }
            }
        });

        // The content button appears only in builds with a content page; otherwise it is INVISIBLE
        // and keeps its space.
        if (MyBuildManager.hasContentPage())
        {
            findViewById(R.id.madarane).setVisibility(View.VISIBLE);
            findViewById(R.id.madarane).animate().alpha(1);

            findViewById(R.id.madarane).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    MyAppSeeHelper.tappedSplashButton("content");
                    Navigator.ChangeActivitySlide(
                            Splash.this,
                            ContentActivity.class,
                            null, null,
                            false, true, false);
                }
            });
        }
        else
        {
            findViewById(R.id.madarane).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isIrrelevant()
    {
        return isIrrelevant;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the register in onPostResume, so the events below arrive only while the
        // screen is resumed; greenrobot EventBus throws if an already registered subscriber
        // registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // The base context is wrapped for "fa" before the activity uses it, and the culture is set
        // to "fa" again on the activity itself.
        super.attachBaseContext(MyContextWrapper.wrap(base, "fa"));
        CultureHelper.ChangeCulture(this, "fa");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false keeps the options menu from being displayed.
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // When launched with callingActivity "content", back works as usual; otherwise a double
        // press is needed.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().getString("callingActivity") != null
                && getIntent().getExtras().getString("callingActivity").equals("content"))
        {
            super.onBackPressed();
        }
        else
        {
            if (shouldExitOnBackPress)
            {
                // A second press within the window sends the user to the home screen with a HOME
                // intent instead of finishing this activity.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else
            {
                Toaster.Toast("Press Back Again To Exit", getApplicationContext(), true);
                shouldExitOnBackPress = true;
                // Clears the flag after 2500 ms, so both presses must fall within that window.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        shouldExitOnBackPress = false;
                    }
                }, 2500);

            }
        }
    }

    /**
     * UnverifiedEvent opens VerifyPhoneActivity and NoFirstDataEvent opens FillLmpActivity.
     */
    @Subscribe
    public void onEvent(UnverifiedEvent event)
    {
        Navigator.ChangeActivitySlide(this, VerifyPhoneActivity.class, null, null, true, false, true);
    }

    @Subscribe
    public void onEvent(NoFirstDataEvent event)
    {
        Navigator.ChangeActivitySlide(this, FillLmpActivity.class, null, null, true, false, true);
    }

    @Subscribe
    public void OnEvent(SyncEvent event)
    {
        // Only a SyncEvent whose type is "constant", in any letter case, logs out; other types are
        // ignored.
        if (event.type.toLowerCase().equals("constant"))
        {
            SecurityService.getInstance().Logout(this);
        }
    }

    /**
     * Builds the dialog on the first call and reuses it; the isShowing check keeps repeated taps
     * from showing it twice. Cancel only dismisses, and OK opens another activity and leaves the
     * dialog as it is.
     */
    private void showDialog(){

       if(dialog == null) {

            dialog = DialogMaker.createLongerDialog(this, R.layout.delay_charkhoone_dialog);

            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Navigator.ChangeActivitySlide(
                            Splash.this,
                            TebyanCharkhooneActivity.class,
                            null, null,
                            false, true, false);
                }
            });

        }

        if(!dialog.isShowing()) {
            dialog.show();
        }

    }

}
