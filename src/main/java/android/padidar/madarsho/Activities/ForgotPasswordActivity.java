/*
 * Drives a password-reset screen that accepts either an email address or an Iranian mobile number
 * in one field and sends the matching reset request. The field is checked when it loses focus and
 * again on each click, and the check leaves its verdict in the error label, which the click
 * handler then reads. An address with "@" goes to the email reset call and the reply text is shown
 * on the screen. A numeric entry goes to the phone reset call and, on success, opens the phone
 * verification screen with that number. The isProcessing flag blocks repeat clicks while a request
 * is in flight.
 */
package android.padidar.madarsho.Activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.MyContextWrapper;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.Network.ErrorUtils;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Network.NetworkingConstants;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.CultureHelper;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity implements IRemoteDataReceiver {

    /**
     * Divisor for the header image height, so the image takes about 1/3.3 of the display height.
     */
    static final float TOP_IMAGE_HEIGHT_RATIO = 3.3f;
    /**
     * Set when a request starts and cleared by every callback path except a successful phone
     * reset, which leaves the screen instead.
     */
    boolean isProcessing = false;

    /**
     * Unregistering here pairs with the registration in onPostResume, so sync events arrive only
     * while the screen is in the foreground. EventBus throws if an object is registered twice, so
     * these two calls must stay balanced.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        MadarshoAnalyticsLogger.GetInstance().SaveToSp(getApplicationContext());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purple_forgot_password);
        ((IScreenTracker) getApplication()).trackScreen("forgotPassword");

        (findViewById(R.id.root)).requestFocus();

        // A translucent status bar is requested only on Lollipop and later.
        if (MyBuildManager.isVersionGreaterOrEqualToLollipop()) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        final EditText email = (EditText) findViewById(R.id.email);
        final View emailIcon = findViewById(R.id.emailImage);

        //set topImage size
        ImageView topImage = (ImageView) findViewById(R.id.topImage);
        ViewGroup.LayoutParams params = topImage.getLayoutParams();
        // Integer division result is truncated. For example, a 1920 pixel tall display gives 1920
        // / 3.3 = 581.8, so the height is 581.
        params.height = (int) ((float) DisplayManager.displayHeight(this) / TOP_IMAGE_HEIGHT_RATIO);

        // Loads the header image from the web base address, with the bundled drawable passed as
        // the fallback resource.
        BitmapHelper.loadImageInteger(this, topImage, NetworkingConstants.getBaseAddressForWeb() + "/janedoe/login.jpg", R.drawable.login_small, null);

        ((TextInputLayout) findViewById(R.id.emailInputLayout)).setTypeface(TypefaceFactory.getMobileLightTypeface(this));

        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The icon is fully opaque while the field is focused and dims to 0.6 when focus
                // leaves. Validation also runs at that moment, so errors appear without a click.
                if (hasFocus)
                    emailIcon.setAlpha(1);
                else {
                    checkEmailValidity();
                    emailIcon.setAlpha(0.6f);
                }
            }
        });

        findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is still pending.
                if (isProcessing)
                    return;
                // Refreshes the error label so the emptiness test below reflects the current text
                // rather than the last focus change.
                checkEmailValidity();
                // Normalises phone forms to a leading "0" before logging and sending. Email
                // addresses pass through unchanged unless they start with "9" or "0098".
                final String userName = PreparePhoneNumber(email.getText().toString());

                //region log
                new ActionView(ActionEnum.ForgotPass, userName, null).Log();
                //endregion

                if (((TextView) findViewById(R.id.emailErrorText)).getText().toString().equals("")) {
                    ((TextView) findViewById(R.id.forgotPasswordText)).setTextColor(0);
                    // An empty error label means the input passed validation. The button text is
                    // hidden by setting its colour to 0, which is fully transparent, and the
                    // progress spinner takes its place.
                    findViewById(R.id.progress).setVisibility(android.view.View.VISIBLE);
                    isProcessing = true;

                    // Validation accepts only text containing "@" or numeric phone forms, so one
                    // of these two branches runs after a passed check.
                    if (userName.contains("@")) {
                        NetworkManager.with(ForgotPasswordActivity.this).madarshoClient().ForgotPassword(userName).enqueue(new Callback<ArrayList<String>>() {
                            @Override
                            public void onResponse(Call<ArrayList<String>> call, Response<ArrayList<String>> response) {
                                // Each email callback restores the button colour and hides the
                                // spinner before showing the outcome.
                                isProcessing = false;
                                ((TextView) findViewById(R.id.forgotPasswordText)).setTextColor(Color.WHITE);
                                findViewById(R.id.progress).setVisibility(android.view.View.INVISIBLE);
                                // On success the first string of the reply list is shown as the
                                // explanation. Any non-success status shows a fixed Persian
                                // message instead.
                                if (response.isSuccessful()) {
                                    findViewById(R.id.explanationText).animate().alpha(1f);
                                    ((TextView) findViewById(R.id.explanationText)).setText(response.body().get(0));
                                } else {
                                    findViewById(R.id.explanationText).animate().alpha(1f);
                                    ((TextView) findViewById(R.id.explanationText)).setText("نام کاربری شما ثبت نشده است");
                                }
                            }

                            @Override
                            public void onFailure(Call<ArrayList<String>> call, Throwable t) {
                                // A network or parse failure shows the same message both in the
                                // explanation label and as a toast.
                                isProcessing = false;
                                ((TextView) findViewById(R.id.forgotPasswordText)).setTextColor(Color.WHITE);
                                findViewById(R.id.progress).setVisibility(android.view.View.INVISIBLE);
                                findViewById(R.id.explanationText).animate().alpha(1f);
                                ((TextView) findViewById(R.id.explanationText)).setText("خطایی پیش آمد. لطفا دوباره سعی کنید.");
                                Toaster.Toast("خطایی پیش آمد. لطفا دوباره سعی کنید.", ForgotPasswordActivity.this, true);
                            }
                        });
                    } else if (isNumeric(userName)) {
                        //forgot password with phone
                        NetworkManager.with(getApplicationContext()).madarshoClient().ForgotPasswordWithPhone(userName).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                // On success isProcessing stays set because the screen is replaced
                                // by the verification screen, which receives the normalised
                                // number.
                                if (response.isSuccessful()) {
                                    //go to verifyPhone activity
                                    Navigator.ChangeActivitySlide(ForgotPasswordActivity.this, VerifyPhoneActivity.class, "hasForgotten", userName, true, false, true);
                                } else {
                                    isProcessing = false;
                                    ((TextView) findViewById(R.id.forgotPasswordText)).setTextColor(Color.WHITE);
                                    findViewById(R.id.progress).setVisibility(android.view.View.INVISIBLE);
                                    findViewById(R.id.explanationText).animate().alpha(1f);

                                    // The server error body is parsed, and a message containing
                                    // "not exists" in any letter case gets its own toast. A null
                                    // message falls through to the general error.
                                    String msg = ErrorUtils.parseError(response).message();
                                    if (msg != null && msg.toLowerCase().contains("not exists")) {
                                        ((TextView) findViewById(R.id.explanationText)).setText("  لطفا دوباره سعی کنید.");
                                        Toaster.Toast("این نام کاربری وجود ندارد" , ForgotPasswordActivity.this, true);
                                    }
                                    else {
                                        ((TextView) findViewById(R.id.explanationText)).setText("خطایی پیش آمد. لطفا دوباره سعی کنید.");
                                        Toaster.Toast("خطایی پیش آمد. لطفا دوباره سعی کنید.", ForgotPasswordActivity.this, true);
                                    }
                                }
                            }

                            // Transport failure for the phone request, handled the same way as for
                            // the email request.
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                isProcessing = false;
                                ((TextView) findViewById(R.id.forgotPasswordText)).setTextColor(Color.WHITE);
                                findViewById(R.id.progress).setVisibility(android.view.View.INVISIBLE);
                                findViewById(R.id.explanationText).animate().alpha(1f);
                                ((TextView) findViewById(R.id.explanationText)).setText("خطایی پیش آمد. لطفا دوباره سعی کنید.");
                                Toaster.Toast("خطایی پیش آمد. لطفا دوباره سعی کنید.", ForgotPasswordActivity.this, true);
                            }
                        });
                    }
                } else
                    YoYo.with(Techniques.Wobble).playOn(findViewById(R.id.forgotPasswordText));
            }
        });

        // Both footer links only navigate: one to login, the other to the first registration step.
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlide(ForgotPasswordActivity.this, LoginActivity.class, null, null, false, true, false);
            }
        });

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlide(ForgotPasswordActivity.this, RegisterZeroLevel.class, null, null, false, true, false);
            }
        });
    }

    //region methods
    private void checkEmailValidity() {
        // Writes its verdict into the error label: an error text with fade-in when the input is
        // invalid, or empty text at zero alpha when it is valid. The click handler depends on that
        // empty text.
        final String emailString = ((EditText) findViewById(R.id.email)).getText().toString();

        if (!isEmailValid(emailString)) {
            ((TextView) findViewById(R.id.emailErrorText)).setText("لطفا نام کاربری مناسب وارد کنید");
            findViewById(R.id.emailErrorText).animate().alpha(1f);
        } else {
            ((TextView) findViewById(R.id.emailErrorText)).setText("");
            findViewById(R.id.emailErrorText).setAlpha(0f);
        }
    }

    /**
     * Turns "9123456789" into "09123456789" and "00989123456789" into "09123456789". Other input
     * is returned unchanged.
     */
    private String PreparePhoneNumber(String userName) {
        if (userName.startsWith("9"))
            userName = "0" + userName;
        else if (userName.startsWith("0098"))
            userName = "0" + userName.substring(4);
        return userName;
    }

    public static boolean isNumeric(String str) {
        try {
            // Any string Double.parseDouble accepts counts as numeric, so values such as decimals
            // or exponents also pass.
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Rejects empty input. Text with "@" must match the platform email pattern. Numeric text must
     * be one of three phone forms: "09" with 11 characters, "0098" with 14, or "9" with 10. All
     * three forms carry the same nine trailing digits.
     */
    private static boolean isEmailValid(CharSequence email) {
        if (TextUtils.isEmpty(email))
            return false;
        if (email.toString().contains("@"))
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (isNumeric(email.toString())) {
            if (email.toString().startsWith("09") && email.toString().length() == 11)
                return true;
            if (email.toString().startsWith("0098") && email.toString().length() == 14)
                return true;
            if (email.toString().startsWith("9") && email.toString().length() == 10)
                return true;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the "fa" locale before the activity uses it, then applies
        // the same culture to the activity itself.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "fa"));
        CultureHelper.ChangeCulture(this, "fa");
    }

    /**
     * Delivered only while registered between onPostResume and onPause. A sync event whose type
     * equals "constant", ignoring case, logs the user out.
     */
    @Subscribe
    public void OnEvent(SyncEvent event) {
        if (event.type.toLowerCase().equals("constant"))
            SecurityService.getInstance().Logout(this);
    }

    //endregion

    @Override
    public void OnFailure(Object sender, String reason) {

    }

    /**
     * The data-receiver callbacks have no behaviour on this screen, and isIrrelevant always
     * reports false.
     */
    @Override
    public void OnSuccess(Object sender) {

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
}
