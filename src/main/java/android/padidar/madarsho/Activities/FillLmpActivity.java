/*
 * Collects registration data in two steps inside one container once the user fetch succeeds. The
 * first tap on register saves height and weights into ThisUser and swaps in ProfileHealth. The
 * second tap shows progress and posts a SabtTapped event, and a later SabtedEvent ends the
 * progress. EventBus registration is bound to onPostResume and onPause. Back is blocked on the
 * first step and resets the step flag when returning to it.
 */
package android.padidar.madarsho.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Events.SabtTapped;
import android.padidar.madarsho.Events.SabtedEvent;
import android.padidar.madarsho.Fragments.ProfileHealth;
import android.padidar.madarsho.Fragments.RegisterDataFragment;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FillLmpActivity extends AppCompatActivity implements IRemoteDataReceiver {

    /**
     * True once the second step is showing. The first register tap sets it, and onBackPressed
     * clears it when back on the first entry.
     */
    boolean isHeightPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_lmp);

        ((IScreenTracker)getApplication()).trackScreen("fillLmp");

        // The translucent status bar is applied only when MyBuildManager reports Lollipop or
        // newer.
        if (MyBuildManager.isVersionGreaterOrEqualToLollipop()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        User u = new User(getApplicationContext());
        u.Fetch(this, false, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onPostResume, so events arrive only while resumed.
        // Greenrobot EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().unregister(this);
        FirebaseLogger.ExitedArea(getApplicationContext(), getClass().getSimpleName());
        MadarshoAnalyticsLogger.GetInstance().SaveToSp(getApplicationContext());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getApplicationContext(), getClass().getSimpleName());
    }

    /**
     * Restoring the text colour and hiding progress ends the pending state, which lets register
     * taps through again.
     */
    @Subscribe
    public void onEvent(SabtedEvent e) {
        ((TextView)findViewById(R.id.registerText)).setTextColor(Color.WHITE);
        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
    }

    @Subscribe
    public void OnEvent(SyncEvent se) {
        // A sync of type "constant", in any letter case, logs the user out.
        if (se.type.toLowerCase().equals("constant")) {
            SecurityService.getInstance().Logout(this);
        }
    }

    @Override
    public void OnSuccess(Object data) {
        if (data instanceof User) {
            final User mUser = (User)data;

            // onBackPressed assumes this first load leaves exactly one back stack entry.
            final RegisterDataFragment registerDataFragment = RegisterDataFragment.newInstance();

            FragmentLoader.LoadFragment(getSupportFragmentManager(), registerDataFragment, R.id.container, true, getApplicationContext());

            findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // tapped on register
                    if (findViewById(R.id.progress).getVisibility() == View.VISIBLE) {
                        // too soon
                        return;
                    }
                    if (!isHeightPage) {

                        isHeightPage = true;

                        registerDataFragment.SetHeightAndWeight(mUser);

                        ThisUser.getInstance().user.prePregnancyWeight = mUser.getLastWeight();
                        ThisUser.getInstance().user.height = mUser.height;
                        ThisUser.getInstance().user.weights = mUser.weights;
                        findViewById(R.id.enterWeightHeightText).setVisibility(View.INVISIBLE);

                        //check for later pager
                        ThisUser.getInstance().user.lastPeriod = null;
                        ThisUser.getInstance().user.periods = null;

                        FragmentLoader.LoadFragment(getSupportFragmentManager(), ProfileHealth.newInstance(), R.id.container, true, getApplicationContext());

                    } else {
                        // last step.
                        ((TextView)findViewById(R.id.registerText)).setTextColor(Color.TRANSPARENT);
                        findViewById(R.id.progress).setVisibility(View.VISIBLE);

                        UserChange uc = new UserChange(getApplicationContext());
                        uc.added = new User(getApplicationContext());
                        uc.added.height = ThisUser.getInstance().user.height;
                        // A missing pre-pregnancy weight defaults to 60. The weights list is then
                        // replaced by one entry for today, so null gives a single
                        // UserWeight(today, 60).
                        uc.added.prePregnancyWeight = ThisUser.getInstance().user.prePregnancyWeight == null ? 60 : ThisUser.getInstance().user.prePregnancyWeight;
                        uc.added.weights = new ArrayList<>();
                        uc.added.addToWeights(new UserWeight(TodayHelper.getToday(), uc.added.prePregnancyWeight));

                        // The save itself is left to whichever subscriber handles SabtTapped. This
                        // screen waits for SabtedEvent to hide progress.
                        EventBus.getDefault().post(new SabtTapped(uc));

                    }
                }
            });

        }
    }

    /**
     * On fetch failure no fragment is loaded and the register button gets no listener.
     */
    @Override
    public void OnFailure(Object data, String type) {

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // With one entry left, back does nothing, so neither the first fragment nor the activity
        // can be left this way.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            //no back
            return;
        }

        super.onBackPressed();

        // After popping, e.g. from 2 entries to 1, the weight page is back. The hint is shown
        // again, and the next tap repeats step one.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            findViewById(R.id.enterWeightHeightText).setVisibility(View.VISIBLE);
            isHeightPage = false;
        }
    }
}
