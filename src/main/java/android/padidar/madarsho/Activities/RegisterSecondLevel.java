/*
 * Runs the second registration stage as a small wizard of steps that swap fragments into one
 * container, then registers, logs in and loads data before opening the main screen. The step is
 * kept in currentPosistion; HandleNext and onBackPressed read it to decide which handleGet...
 * method runs next, and each of those sets it again. The user being built lives in mUser, is
 * restored in onCreate and saved in onPause, so the steps survive leaving the screen. Network
 * results come back through OnSuccess and OnFailure, which carry the register → login → fetch user
 * → fetch fixed data chain one link per call.
 */
package android.padidar.madarsho.Activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.CustomComponents.MyContextWrapper;
import android.padidar.madarsho.CustomComponents.OnSwipeTouchListener;
import android.padidar.madarsho.Dtos.FixedApplicationData;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Events.NoFirstDataEvent;
import android.padidar.madarsho.Events.UnverifiedEvent;
import android.padidar.madarsho.Fragments.RegisterCycleFragment;
import android.padidar.madarsho.Fragments.RegisterDataFragment;
import android.padidar.madarsho.Fragments.RegisterPregnantLmp;
import android.padidar.madarsho.Fragments.RegisterTtcLmpFragment;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.CultureHelper;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.ViewModels.LoginResponse;
import android.padidar.madarsho.ViewModels.ParcleableUser;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterSecondLevel extends AppCompatActivity implements IRemoteDataReceiver {

    /**
     * Wizard step ids compared against currentPosistion; GET_DATA_TTC and GET_DATA_PREGNANT are
     * the final steps where Next submits the registration.
     */
    static final int GET_CYCLE = 0;
    static final int GET_LMP_TTC = 1;
    static final int GET_DATA_TTC = 2;
    static final int GET_DATA_PREGNANT = 3;
    static final int GET_PREGNANT_LMP = 4;

    /**
     * Static, so the step is shared by every instance of this activity and outlives any one of
     * them.
     */
    static int currentPosistion;
    User mUser;
    RegisterCycleFragment cycleFragment;
    RegisterDataFragment dataFragment;
    /**
     * isIrrelevant is reported to remote callbacks and is true only between onStop and the next
     * onPostResume. registeringAsMale is set only on the status 4 path and makes Back leave for
     * Splash from any step.
     */
    boolean isIrrelevant, registeringAsMale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isIrrelevant = false;
        setContentView(R.layout.activity_purple_register_second_level);

        ((IScreenTracker) getApplication()).trackScreen("register2");

        if(MyBuildManager.isVersionGreaterOrEqualToLollipop())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Restores the user saved by onPause, so returning to this screen keeps earlier answers;
        // with nothing saved a fresh User is used.
        ParcleableUser parcleableUser = ParcleableUser.getRegisteringUser(getApplicationContext());
        if (parcleableUser != null)
            mUser = User.getUserFromParcelable(getApplicationContext(), parcleableUser);
        else
            mUser = new User(getApplicationContext());

        // Status 1 starts at the pregnant LMP step, status 4 skips every step and registers at
        // once, and any other status starts at the cycle step.
        if (mUser.status == 1) {
            handleGetPregnantLmp();
        } else if (mUser.status == 4) {
            currentPosistion = GET_DATA_PREGNANT;
            findViewById(R.id.nextButton).setVisibility(View.INVISIBLE);
            findViewById(R.id.manProgress).setVisibility(View.VISIBLE);
            // Example: the last period is set to today minus 30 days on the Persian calendar and
            // is also the only entry put in periods below.
            mUser.lastPeriod = TodayHelper.getToday()
                    .addPersianDateToClone(Calendar.DAY_OF_YEAR, -30)
                    .toString();
            mUser.height = 160;
            mUser.prePregnancyWeight = 60f;
            mUser.weights = new ArrayList<>();
            mUser.addToWeights(new UserWeight(TodayHelper.getToday(), 60));
            mUser.periods = new HashSet<>();
            mUser.periods.add(mUser.lastPeriod);
            // Registers immediately with the fixed height 160 and weight 60 above; the spinner is
            // shown and the Next button hidden, so the user cannot move through the steps
            // meanwhile.
            mUser.Register(this, this);
            registeringAsMale = true;
        } else
            handleGetCycle();

        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleNext();
            }
        });
        findViewById(R.id.topImage).setOnTouchListener(new OnSwipeTouchListener(RegisterSecondLevel.this) {
            @Override
            public void onSwipeRight() {
                HandleNext();
            }

            @Override
            public void onSwipeLeft() {
                onBackPressed();
            }

            @Override
            public void onSwipeBottom() {
            }

            @Override
            public void onSwipeTop() {
            }

        });
    }

    /**
     * Next from the cycle step needs cycleFragment to exist. From the TTC LMP step, status 1 goes
     * to the pregnant data step. From a data step it submits, and from the pregnant LMP step it
     * goes to pregnant data.
     */
    private void HandleNext() {
        if (currentPosistion == GET_CYCLE && cycleFragment != null) {
            handleGetTtcLmp();
        } else if (currentPosistion == GET_LMP_TTC) {
            if (mUser.status == 1)
                handleGetPregnantData();
            else
                handleGetTtcData();
        } else if (currentPosistion == GET_DATA_TTC || currentPosistion == GET_DATA_PREGNANT) {
            // The visible spinner marks a registration already in flight, so a second tap or swipe
            // does not send a second Register call.
            if (findViewById(R.id.progress).getVisibility() == View.VISIBLE)
                return;
            if (dataFragment != null) {
                ((TextView) findViewById(R.id.nextText)).setTextColor(Color.TRANSPARENT);
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                // Height and weight must be copied from the form into mUser before Register,
                // because Register sends mUser as it stands.
                dataFragment.SetHeightAndWeight(mUser);
                mUser.Register(this, this);
            }
        } else if (currentPosistion == GET_PREGNANT_LMP) {
            handleGetPregnantData();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks one step back, or leaves for RegisterZeroLevel from either first step (cycle
        // or pregnant LMP). On the male path it always goes to Splash.
        if (registeringAsMale)
            Navigator.ChangeActivitySlide(this, Splash.class, null, null, false, false, true);
        else if (currentPosistion == GET_LMP_TTC)
            handleGetCycle();
        else if (currentPosistion == GET_CYCLE)
            Navigator.ChangeActivitySlide(this, RegisterZeroLevel.class, null, null, false, false, true);
        else if (currentPosistion == GET_DATA_TTC)
            handleGetTtcLmp();
        else if (currentPosistion == GET_DATA_PREGNANT)
            handleGetPregnantLmp();
        else if (currentPosistion == GET_PREGNANT_LMP)
            Navigator.ChangeActivitySlide(this, RegisterZeroLevel.class, null, null, false, false, true);
    }

    private void handleGetCycle() {
        currentPosistion = GET_CYCLE;
        findViewById(R.id.shadow).setBackgroundResource(R.drawable.shadowreverse);
        Glide.with(RegisterSecondLevel.this).load(R.drawable.ttc_calendar).into(((ImageView) findViewById(R.id.topImage)));
        findViewById(R.id.imageHolder).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        // The cycle fragment is created only once and reused, so the cycle value chosen earlier
        // stays in it when Back returns to this step.
        if (cycleFragment == null)
            cycleFragment = RegisterCycleFragment.newInstance(mUser.cycle);
        FragmentLoader.LoadFragment(getSupportFragmentManager(), cycleFragment, R.id.container, true, getApplicationContext());
        ((TextView) findViewById(R.id.nextText)).setText("مرحله بعدی ←");
    }

    private void handleGetTtcLmp() {
        currentPosistion = GET_LMP_TTC;
        findViewById(R.id.shadow).setBackgroundResource(R.drawable.shadowreverse);
        // Reads the chosen cycle before the cycle fragment is replaced. From Back the fragment
        // still holds it, so the value is read again.
        if (cycleFragment != null)
            mUser.cycle = cycleFragment.getCycleDays();
        Glide.with(RegisterSecondLevel.this).load(R.drawable.ttc_calendar_2).into(((ImageView) findViewById(R.id.topImage)));
        findViewById(R.id.imageHolder).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // The fragment gets a ParcleableUser built from mUser at this moment, so it starts from
        // the answers given so far.
        FragmentLoader.LoadFragment(getSupportFragmentManager(), RegisterTtcLmpFragment.newInstance(new ParcleableUser(mUser)), R.id.container, true, getApplicationContext());
        ((TextView) findViewById(R.id.nextText)).setText("مرحله بعدی ←");
    }

    private void handleGetTtcData() {
        currentPosistion = GET_DATA_TTC;
        findViewById(R.id.shadow).setBackgroundResource(R.drawable.shadowreverse);
        Glide.with(RegisterSecondLevel.this).load(R.drawable.register_bmi).into(((ImageView) findViewById(R.id.topImage)));
        findViewById(R.id.imageHolder).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // A new data fragment is made on each visit, so earlier height and weight input is not
        // kept in it; HandleNext reads from whichever instance is current.
        dataFragment = RegisterDataFragment.newInstance();
        FragmentLoader.LoadFragment(getSupportFragmentManager(), dataFragment, R.id.container, true, getApplicationContext());
        ((TextView) findViewById(R.id.nextText)).setText("ثبت نام");
    }

    private void handleGetPregnantData() {
        currentPosistion = GET_DATA_PREGNANT;
        findViewById(R.id.shadow).setBackgroundResource(R.drawable.shadowreverse);
        Glide.with(RegisterSecondLevel.this).load(R.drawable.register_bmi).into(((ImageView) findViewById(R.id.topImage)));
        findViewById(R.id.imageHolder).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        dataFragment = RegisterDataFragment.newInstance();
        FragmentLoader.LoadFragment(getSupportFragmentManager(), dataFragment, R.id.container, true, getApplicationContext());
        ((TextView) findViewById(R.id.nextText)).setText("ثبت نام");
    }

    private void handleGetPregnantLmp() {
        currentPosistion = GET_PREGNANT_LMP;
        findViewById(R.id.shadow).setBackgroundResource(R.drawable.shadowreverse);
        Glide.with(this).load(R.drawable.pregnant_calendar).into(((ImageView) findViewById(R.id.topImage)));
        findViewById(R.id.imageHolder).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        FragmentLoader.LoadFragment(getSupportFragmentManager(), RegisterPregnantLmp.newInstance(new ParcleableUser(mUser)), R.id.container, true, getApplicationContext());
        ((TextView) findViewById(R.id.nextText)).setText("مرحله بعدی ←");
    }

    /**
     * Each result starts the next link. Null after Register triggers login, LoginResponse fetches
     * the user, User logs the registration kind and fetches fixed data, and FixedApplicationData
     * opens MainActivity.
     */
    @Override
    public void OnSuccess(Object result) {
        if (result == null) {
            SecurityService.getInstance().MadarshoLogin(this, this, mUser);
        } else if (result instanceof LoginResponse) {
            new User(this).Fetch(this, true, this);
        } else if (result instanceof User) {
            if (ThisUser.getInstance().isPregnant())
                new ActionView(ActionEnum.RegisterPregnant, null, null).Log();
            else if (ThisUser.getInstance().isTtc())
                new ActionView(ActionEnum.RegisterTtc, null, null).Log();
            else if (ThisUser.getInstance().isNone())
                new ActionView(ActionEnum.RegisterNone, null, null).Log();
            new FixedApplicationData(this).Fetch(this, true, this);
        } else if (result instanceof FixedApplicationData)
            Navigator.ChangeActivitySlide(this, MainActivity.class, null, null, true, false, false);
    }

    @Override
    public void OnFailure(Object obj, String message) {
        // A failure whose message contains "login failed" is ignored here; any other failure,
        // including Register's, checks whether the mail or phone already has an account.
        if (!TextUtils.isEmpty(message) && message.contains("login failed"))
            return;
        // Mail is used when set, otherwise phone; this is both the identifier checked and the name
        // put in the failure log.
        final String mailOrPhone = mUser.mail == null ? mUser.phone : mUser.mail;
        final String userName = (mailOrPhone);
        NetworkManager.with(getApplicationContext())
                .madarshoClient()
                .Exists(mailOrPhone)
                .enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
                        // A successful Exists reply means the account is already there, so it logs
                        // in with mUser and the success chain continues from the login.
                        if (response.isSuccessful()) {
                            SecurityService.getInstance().MadarshoLogin(RegisterSecondLevel.this, RegisterSecondLevel.this, mUser);
                        } else {
                            ((TextView) findViewById(R.id.nextText)).setTextColor(Color.WHITE);
                            // Undoes what HandleNext did (text colour and spinner), which clears
                            // the in-flight guard so the user can submit again.
                            findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                            Toaster.Toast("لطفا دوباره سعی کنید", RegisterSecondLevel.this, true);
                            new ActionView(ActionEnum.InvalidRegisteration, userName, message).Log();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                        ((TextView) findViewById(R.id.nextText)).setTextColor(Color.WHITE);
                        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                        Toaster.Toast("خطا در برقراری ارتباط با سرور", RegisterSecondLevel.this, true);
                        new ActionView(ActionEnum.InvalidRegisteration, userName, message).Log();
                    }
                });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        isIrrelevant = false;
        // Registered here and unregistered in onPause, so the events below are handled only while
        // the screen is resumed.
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getApplicationContext(), getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the partly filled user on every pause; onCreate reads it back through
        // getRegisteringUser.
        ParcleableUser.setRegisteringUser(getApplicationContext(), new ParcleableUser(mUser));
        EventBus.getDefault().unregister(this);
        FirebaseLogger.ExitedArea(getApplicationContext(), getClass().getSimpleName());
        MadarshoAnalyticsLogger.GetInstance().SaveToSp(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        isIrrelevant = true;
    }

    @Override
    public boolean isIrrelevant() {
        return isIrrelevant;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with the "fa" locale before the activity uses it, so resources load in
        // that language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "fa"));
        CultureHelper.ChangeCulture(this, "fa");
    }

    @Subscribe
    public void onEvent(UnverifiedEvent unverifiedEvent) {
        Navigator.ChangeActivitySlide(this, VerifyPhoneActivity.class, null, null, true, false, true);
    }

    @Subscribe
    public void onEvent(NoFirstDataEvent noFirstDataEvent) {
        Navigator.ChangeActivitySlide(this, FillLmpActivity.class, null, null, true, false, true);
    }

    @Subscribe
    public void OnEvent(SyncEvent syncEvent) {
        // The type is compared case-insensitively; only "constant" logs out, and other sync types
        // are ignored.
        if (syncEvent.type.toLowerCase().equals("constant")) {
            SecurityService.getInstance().Logout(this);
        }
    }

    /**
     * A non-null date replaces both lastPeriod and the whole periods set, which then holds only
     * this date; null changes nothing.
     */
    public void setLastPeriod(PersianCalendar date) {
        if (date != null) {
            mUser.lastPeriod = date.toString();
            mUser.periods = new HashSet<>();
            mUser.periods.add(date.toString());
        }
    }

    public void setStatus(int status) {
        // -1 means keep the current status; any other value replaces it.
        mUser.status = status == -1 ? mUser.status : status;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
}
