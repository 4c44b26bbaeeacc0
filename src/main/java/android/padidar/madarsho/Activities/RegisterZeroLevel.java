/*
 * Serves as the first registration screen, choosing between logging in straight away and asking
 * for the user's gender. When the build has no login, it fetches a username in the background and
 * signs in with it and a default password. Results then arrive in OnSuccess one link at a time:
 * username, login, user, fixed data, then MainActivity. With a login and a male section it shows
 * man and woman buttons, and with no male section it goes straight to RegisterFirstLevel as a
 * woman.
 */
package android.padidar.madarsho.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.padidar.madarsho.Dtos.FixedApplicationData;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.IntentServices.LoadWeekByWeekDataIntentService;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Utility.CharkhooneHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.ViewModels.LoginResponse;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class RegisterZeroLevel extends AppCompatActivity implements IRemoteDataReceiver {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_zero_level);

        ((IScreenTracker) getApplication()).trackScreen("register0");

        // The form stays hidden behind the spinner while the username is requested; OnSuccess or
        // OnFailure decides what shows next.
        if (!MyBuildManager.hasLogin()) {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.root).setVisibility(View.GONE);
            CharkhooneHelper.getUsernameAsync(getApplicationContext(), this);
        } else if (!MyBuildManager.hasMaleSection()) {
            // Without a male section no choice is shown and isMan is always "false".
            Navigator.ChangeActivitySlide(this, RegisterFirstLevel.class, "isMan", "false", false, false, true);
        } else {
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.man).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(RegisterZeroLevel.this, RegisterFirstLevel.class, "isMan", "true", false, false, true);
                }
            });
            findViewById(R.id.woman).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(RegisterZeroLevel.this, RegisterFirstLevel.class, "isMan", "false", false, false, true);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // With the gender choice present Back closes the screen; otherwise it returns to Splash.
        if (MyBuildManager.hasMaleSection())
            finish();
        else
            Navigator.ChangeActivitySlide(this, Splash.class, null, null, true, false, true);

    }

    @Override
    public void OnSuccess(Object result) {
        // A null result is handed to OnFailure with a null message, which takes the retry branch.
        if (result == null) {
            OnFailure(null, null);
        } else if (result instanceof String) {
            String userName = (String) result;
            // A String result is the fetched username; it logs in with the default password, and
            // the LoginResponse that follows fetches the user.
            SecurityService.getInstance().MadarshoLogin(getApplicationContext(), this, userName, CharkhooneHelper.getDefaultPassword());
        } else if (result instanceof LoginResponse)
            new User(this).Fetch(this, true, this);
        else if (result instanceof User) {
            User user = (User) result;
            // For status 1 it starts LoadWeekByWeekDataIntentService with the user's pregnancy
            // week in "weekNumber", then fetches fixed data in either case.
            if (user.status == 1) {
                Intent intent = new Intent(this, LoadWeekByWeekDataIntentService.class);
                Bundle extras = new Bundle();
                extras.putInt("weekNumber", user.getPregnancyWeek());
                intent.putExtras(extras);
                startService(intent);
            }
            new FixedApplicationData(this).Fetch(this, false, this);
        } else if (result instanceof FixedApplicationData)
            Navigator.ChangeActivitySlide(this, MainActivity.class, null, null, true, true, false);
    }

    @Override
    public void OnFailure(Object obj, String message) {
        // Only "login failed" shows the gender choice. Any other failure, including a null
        // message, requests the username again three seconds later, while the screen is open.
        if (message != null && message.contains("login failed")) {
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.root).setVisibility(View.VISIBLE);
            findViewById(R.id.man).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(RegisterZeroLevel.this, RegisterFirstLevel.class, "isMan", "true", false, false, true);
                }
            });
            findViewById(R.id.woman).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(RegisterZeroLevel.this, RegisterFirstLevel.class, "isMan", "false", false, false, true);
                }
            });
        } else {
            YoYo.with(Techniques.Hinge).playOn(findViewById(R.id.progress));
            findViewById(R.id.progress).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        CharkhooneHelper.getUsernameAsync(getApplicationContext(), RegisterZeroLevel.this);
                }
            }, 3000);
        }
    }

    @Override
    public boolean isIrrelevant() {
        // Always false, unlike RegisterSecondLevel, so results are delivered to this screen
        // whatever its lifecycle state.
        return false;
    }
}
