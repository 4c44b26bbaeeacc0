/*
 * Logs a user in with an email address or phone number plus a password, then loads the user's
 * profile and the fixed application data before opening the main screen. Field checks run when a
 * field loses focus and again in doLogin, and their results live only in the two error TextViews,
 * which doLogin reads to decide whether to send the request. The remote calls chain through
 * OnSuccess: each fetch passes this activity as receiver, and the type of the returned object
 * picks the next step. EventBus events can redirect to phone verification or the LMP form, and
 * typed credentials are saved in onPause and restored in onCreate.
 */
package android.padidar.madarsho.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.MyContextWrapper;
import android.padidar.madarsho.Dtos.FixedApplicationData;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Events.NoFirstDataEvent;
import android.padidar.madarsho.Events.UnverifiedEvent;
import android.padidar.madarsho.IntentServices.LoadWeekByWeekDataIntentService;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.Network.NetworkingConstants;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.CultureHelper;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.padidar.madarsho.ViewModels.LoginResponse;
import android.padidar.madarsho.ViewModels.ParcleableUser;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends AppCompatActivity implements IRemoteDataReceiver {
    /**
     * User being logged in; restored from storage in onCreate, filled from the form in doLogin and
     * saved back in onPause.
     */
    ParcleableUser mUser;
    /**
     * Value reported through isIrrelevant(); true between onPause and the next onPostResume.
     */
    boolean isIrrelevant = false;
    static final float TOP_IMAGE_HEIGHT_RATIO = 3.3f;
/**
 * Static, so it is shared by every instance of this activity; set when a request is sent and
 * cleared in OnFailure and onPostResume, it blocks a second submission.
 */
static boolean isProcessing=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_purple_login);
        ((IScreenTracker) getApplication()).trackScreen("login");
        // Builds without a login screen close this activity at once; the return keeps the rest of
        // setup from running on a finishing activity.
        if (!MyBuildManager.hasLogin()) {
            finish();
            return;
        }
        // Moves focus to the root so neither text field starts focused; with the keyboard forced
        // hidden above, it stays down until the user taps a field.
        findViewById(R.id.root).requestFocus();


        if (MyBuildManager.isVersionGreaterOrEqualToLollipop()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Restores the credentials saved by onPause; the result may be null.
        mUser = ParcleableUser.getRegisteringUser(getApplicationContext());

        final EditText emailText = (EditText) findViewById(R.id.email);
        final EditText passwordText = (EditText) findViewById(R.id.password);
        final View emailImage = findViewById(R.id.emailImage);
        final View passwordImage = findViewById(R.id.passwordImage);
        ImageView imageViewTop = (android.widget.ImageView) findViewById(R.id.topImage);
        final View loginButton=findViewById(R.id.login);

        // The header height is a fixed share of the screen: a 1920 px display gives (int)(1920 /
        // 3.3) = 581 px.
        imageViewTop.getLayoutParams().height = (int) (DisplayManager.displayHeight(this) / TOP_IMAGE_HEIGHT_RATIO);

        String homePictureUrl = NetworkingConstants.getBaseAddressForWeb() + "/jdoe/login.jpg";
        // Loads the header picture from the web address into the top image, passing the bundled
        // login_small drawable as well.
        BitmapHelper.loadImageInteger(getApplicationContext(), imageViewTop, homePictureUrl, R.drawable.login_small, null);
        if (mUser != null && mUser.mail != null)
            emailText.setText(mUser.mail);
        // When both a mail and a phone are stored, the phone is set second and is what the field
        // ends up showing.
        if (mUser != null && mUser.phone != null)
            emailText.setText(mUser.phone);

        // The saved password is filled in only when the launching intent carries no "shouldReset"
        // string.
        if (this.getIntent().getExtras().getString("shouldReset")==null)
            if (mUser != null && mUser.pass != null)
            passwordText.setText(mUser.pass);

        final TextInputLayout passwordTIL = (TextInputLayout) findViewById(R.id.passwordInputLayout);
        final TextInputLayout emailTIL = (TextInputLayout) findViewById(R.id.emailInputLayout);
        passwordTIL.setTypeface(TypefaceFactory.getMobileLightTypeface(getApplicationContext()));
        emailTIL.setTypeface(TypefaceFactory.getMobileLightTypeface(getApplicationContext()));


        // Holding the eye icon shows the password in clear text and releasing it masks it again;
        // returning true consumes ACTION_DOWN, which Android needs for the view to receive the
        // later ACTION_UP.
        View.OnTouchListener showingPasswordListener = new View.OnTouchListener() { // showing password

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((EditText) findViewById(R.id.password)).setTransformationMethod(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((EditText) findViewById(R.id.password)).setTransformationMethod(new PasswordTransformationMethod());
                        break;
                }
                return true;
            }
        };
        View showingPassView = findViewById(R.id.showPassword);
        showingPassView.setOnTouchListener(showingPasswordListener);

        // Focus brightens the icon beside the field and losing it dims the icon; losing focus also
        // validates the field so its error appears as soon as the user moves on.
        emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emailImage.setAlpha(1f);

                }
                else {
                    checkEmailValidity();
                    emailImage.setAlpha(0.6f);

                }

            }
        });

        // Password text aligns to START from KitKat on and to END on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            passwordText.setGravity(Gravity.START);
        } else {
            passwordText.setGravity(Gravity.END);
        }
        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                 passwordImage.setAlpha(1f);
                }
                else
                {
                    checkPasswordValidity();
                    passwordImage.setAlpha(0.6f);

                }

            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        // Done or Go on the keyboard submits like the login button; returning false lets the
        // default editor action still run.
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                   doLogin();
                }
                return false;
            }
        });
        findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlide(LoginActivity.this, ForgotPasswordActivity.class, null, null, false, true, false);
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlide(LoginActivity.this, RegisterZeroLevel.class, null, null, false, true, false);
            }
        });
    }

    /**
     * Validates both fields, copies the form into mUser and sends the login request, whose result
     * arrives in OnSuccess or OnFailure. Does nothing while a request is running, checked both
     * through the static flag and through the visible progress spinner.
     */
    private void doLogin() {
        if (isProcessing||findViewById(R.id.progress).getVisibility()==View.VISIBLE) return;
        checkEmailValidity();
        checkPasswordValidity();
        // The checks above leave an error TextView empty only when its field is valid, so two
        // empty error texts mean the form may be sent; otherwise the button label wobbles.
        if (((TextView) findViewById(R.id.passwordErrorText)).getText().toString().equals("") && ((TextView) findViewById(R.id.emailErrorText)).getText().toString().equals("")) {
            if (mUser == null)
                mUser = new ParcleableUser();
            String user = ((EditText) findViewById(R.id.email)).getText().toString();
            // Any input with an "@" is sent as an email and anything else as a phone number; the
            // other field is cleared so the user object carries only one identifier.
            if (user.contains("@")) {
                mUser.mail = user;
                mUser.phone = null;
            } else {
                mUser.phone = user;
                mUser.mail = null;
            }
            mUser.pass = ((EditText) findViewById(R.id.password)).getText().toString();

            SecurityService.getInstance().MadarshoLogin(this, this, User.getUserFromParcelable(getApplicationContext(), mUser));
            ((TextView) findViewById(R.id.loginText)).setTextColor(Color.TRANSPARENT);
           findViewById(R.id.progress).setVisibility(View.VISIBLE);
            isProcessing=true;
        } else {
            YoYo.with(Techniques.Wobble).playOn(findViewById(R.id.loginText));

        }

    }


    /**
     * Writes an error message and fades it in when the user name is invalid, or clears it and
     * hides it at once when valid; doLogin relies on the cleared text.
     */
    private void checkEmailValidity() {
        EditText mLoginFormView = (EditText) findViewById(R.id.email);
        boolean valid = isEmailValid(mLoginFormView.getText().toString());
        if (!valid) {
                        ((TextView) findViewById(R.id.emailErrorText)).setText("لطفا نام کاربری معتبر وارد کنید");
                        findViewById(R.id.emailErrorText).animate().alpha(1f);
                    } else {
                        ((TextView) findViewById(R.id.emailErrorText)).setText("");
                        findViewById(R.id.emailErrorText).setAlpha(0f);
        }
    }

    private static boolean isEmailValid(CharSequence email) {
        return !TextUtils.isEmpty(email) && (!email.toString().contains("@") || Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * As in checkEmailValidity, an empty error text marks a valid value, but here hiding the error
     * is animated as well.
     */
    private void checkPasswordValidity() {
        TextView mLoginFormView = (TextView) findViewById(R.id.password);
        String password = mLoginFormView.getText().toString();

        if (passwordValidity(password)) {
            ((TextView) findViewById(R.id.passwordErrorText)).setText("");
            findViewById(R.id.passwordErrorText).animate().alpha(0f);
        } else {
            ((TextView) findViewById(R.id.passwordErrorText)).setText("پسورد نباید از 6 کاراکتر کوتاه تر باشد");
            findViewById(R.id.passwordErrorText).animate().alpha(1f);
        }
    }

    /**
     * Six characters is the minimum: "12345" fails and "123456" passes.
     */
    private static boolean passwordValidity(String pass) {
        return !TextUtils.isEmpty(pass) && pass.length() >= 6;
    }

    /**
     * Drives the login chain by result type: a LoginResponse starts a User fetch, the User starts
     * a FixedApplicationData fetch, and that last result opens MainActivity. Null is handled as a
     * failure with no message, which only resets the form.
     */
    @Override
    public void OnSuccess(Object obj) {
        if (obj==null) {
            OnFailure(null,null);

            return;
        }
        if (obj instanceof LoginResponse) {

            // successfully authenticated
            MyAppSeeHelper.login(true);
            // Logs the login action under the phone when one is set, otherwise under the email.
            new ActionView(ActionEnum.Login, mUser.phone!=null?mUser.phone:mUser.mail,null).Log();

            User user = new User(getApplicationContext());
            user.Fetch(this, true, this);

        } else if (obj instanceof User) {

            User newUser = (User) obj;

            if (newUser != null) {
                // Status 1 starts the background load of week-by-week content for the user's
                // current pregnancy week before the fixed data is fetched.
                if (newUser.status == 1) { // is on pregnancy period
                    Intent intent = new Intent(this, LoadWeekByWeekDataIntentService.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("weekNumber", newUser.getPregnancyWeek());
                    intent.putExtras(bundle);
                    startService(intent);

                }
                FixedApplicationData fixedApplicationData = new FixedApplicationData(getApplicationContext());
                fixedApplicationData.Fetch(this, false, this);
            }


        } else if (obj instanceof FixedApplicationData) {
            findViewById(R.id.progress).setVisibility(View.GONE);
            // Opens the main screen once every step of the chain has succeeded.
            Navigator.ChangeActivitySlide(this, MainActivity.class, null, null, true, true, false);
        }
    }

    /**
     * Puts the form back in its idle state for any failure, then picks a toast from the message
     * text; a null message, as OnSuccess sends for null data, stops after the reset.
     */
    @Override
    public void OnFailure(Object data,String msg) {
        isProcessing=false;
        ((TextView) findViewById(R.id.loginText)).setTextColor(Color.WHITE);
        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        findViewById(R.id.rootShadow).setAlpha(0f);

        MyAppSeeHelper.login(false);

        if (msg == null) {
            return;
        }
        // A "401" or "login failed" message is treated as wrong credentials and logged with the
        // identifier used; "timeout" reports a connection problem, and any other message asks the
        // user to try again.
        if (msg.contains("401") || msg.contains("login failed")) {
            String emailOrPhone = !TextUtils.isEmpty(mUser.mail)?mUser.mail:mUser.phone;
            new ActionView(ActionEnum.InvalidLogin, emailOrPhone,msg).Log();
            // the password is kept out of the log
            FirebaseLogger.logFailedLogin(getApplicationContext(),emailOrPhone,"");

            Toaster.Toast("نام کاربری و/یا کلمه عبور نادرست", LoginActivity.this, true);
        } else if (msg.contains("timeout"))
            Toaster.ToastLong("خطا در برقراری ارتباط با سرور مادرشو", LoginActivity.this, true);
        else
            Toaster.ToastLong("یک بار دیگر سعی کنید", LoginActivity.this, true);

    }


    /**
     * Registering here and unregistering in onPause limit the EventBus subscription to the time
     * the activity is in the foreground; greenrobot EventBus rejects registering a subscriber
     * twice, so the two calls must stay paired.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        isIrrelevant = false;
        isProcessing=false;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isIrrelevant = true;
        // Saves the current form user so onCreate can refill the fields next time.
        ParcleableUser.setRegisteringUser(getApplicationContext(), mUser);
        EventBus.getDefault().unregister(this);
        MadarshoAnalyticsLogger.GetInstance().SaveToSp(getApplicationContext());

    }

    /**
     * Back goes to Splash through Navigator instead of simply finishing.
     */
    @Override
    public void onBackPressed() {
        Navigator.ChangeActivitySlide(LoginActivity.this, Splash.class, null, null, false, false, true);
    }


    @Override
    public boolean isIrrelevant() {
        return isIrrelevant;
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Every context this activity uses is wrapped with the "fa" culture before resources are read.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "fa"));
        CultureHelper.ChangeCulture(this, "fa");
    }

    /**
     * Any UnverifiedEvent received while resumed sends the user to phone verification.
     */
    @Subscribe
    public void onEvent(UnverifiedEvent unverifiedEvent) {
        Navigator.ChangeActivitySlide(LoginActivity.this, VerifyPhoneActivity.class, null, null, true, false, true);
    }

    /**
     * A NoFirstDataEvent sends the user to FillLmpActivity instead.
     */
    @Subscribe
    public void onEvent(NoFirstDataEvent noFirstDataEvent) {
        Navigator.ChangeActivitySlide(LoginActivity.this, FillLmpActivity.class, null, null, true, false, true);
    }

    @Subscribe
    public void OnEvent(SyncEvent syncEvent) {
        // Only a "constant" sync, in any letter case, logs the user out.
        if (syncEvent.type.toLowerCase().equals("constant")) {
            SecurityService.getInstance().Logout(this);
        }
    }


}
