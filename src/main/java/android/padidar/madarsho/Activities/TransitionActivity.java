/*
 * Shows the ProfileHealth fragment and a submit button that asks it to save by posting SabtTapped
 * on EventBus. While registered between onResume and onPause, the activity hides the progress on a
 * SabtedEvent and logs out through SecurityService when it reports success, or when a SyncEvent of
 * type "constant" arrives. The base context is wrapped for the "fa" locale, back needs two presses
 * to leave, and the options menu is suppressed.
 */
package android.padidar.madarsho.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.CustomComponents.MyContextWrapper;
import android.padidar.madarsho.Events.SabtTapped;
import android.padidar.madarsho.Events.SabtedEvent;
import android.padidar.madarsho.Fragments.ProfileHealth;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Utility.CultureHelper;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TransitionActivity extends AppCompatActivity implements IRemoteDataReceiver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        ((IScreenTracker) getApplication()).trackScreen("transition");
        ((TextView)(findViewById(R.id.textView))).setText("لطفا وضعیت بارداری خود را مشخص فرمایید");
        FragmentLoader.LoadFragment(getSupportFragmentManager(), ProfileHealth.newInstance(),
                R.id.container, false, this.getApplicationContext());
        findViewById(R.id.sabt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible progress acts as a busy flag, so taps during a pending save are
                // ignored and one SabtTapped is posted per save.
                if(findViewById(R.id.sabtProgress).getVisibility()==View.VISIBLE) return;
                EventBus.getDefault().post(new SabtTapped());
                findViewById(R.id.sabtProgress).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.sabtText)).setTextColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * Set by the first back press and cleared 2500 ms later; a second press inside that window
     * opens the home screen.
     */
    boolean shouldExitOnBackPress;
    public void onBackPressed() {
        if(shouldExitOnBackPress){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else{
            Toaster.Toast("Press Back Again To Exit", this, true);
            shouldExitOnBackPress=true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shouldExitOnBackPress=false;
                }
            },2500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause; events posted while paused are
        // missed, and EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getApplicationContext(), getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        FirebaseLogger.ExitedArea(getApplicationContext(), getClass().getSimpleName());
        // Analytics collected so far are saved on every pause.
        MadarshoAnalyticsLogger.GetInstance().SaveToSp(getApplicationContext());
    }

    @Subscribe
    public void onEvent(SabtedEvent event) {
        findViewById(R.id.sabtProgress).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.sabtText)).setTextColor(Color.WHITE);
        // A successful save ends with a logout; a failed one only restores the button.
        if(event.isSuccessfull)
            SecurityService.getInstance().Logout(this);
    }

    // A sync of type "constant" logs the user out
    @Subscribe
    public void OnEvent(SyncEvent event) {
        // The match ignores case, e.g. "Constant" also logs out; a null type would throw.
        if (event.type.toLowerCase().equals("constant")){
            SecurityService.getInstance().Logout(this);
        }
    }

    @Override
    public void OnFailure(Object error, String description) {
    }

    @Override
    public void OnSuccess(Object obj) {

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the "fa" locale before it is attached, and
        // CultureHelper then applies the same culture.
        super.attachBaseContext(MyContextWrapper.wrap(base, "fa"));
        CultureHelper.ChangeCulture(TransitionActivity.this, "fa");
    }
}
