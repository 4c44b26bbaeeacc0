/*
 * Runs the phone-verification screen, which takes a short code and checks it in one of two ways
 * chosen by the "hasForgotten" extra. With no extra, SecurityService.Verify reports back through
 * this activity's OnSuccess/OnFailure. OnSuccess then fetches the user and moves on to
 * LoginActivity once the user is marked verified. With the extra, the code goes straight to
 * VerifyForgot, and its Retrofit callback handles the result inline. Each button hides its label
 * and shows a spinner while a request runs, and the verify and resend handlers treat a visible
 * spinner as the in-flight flag. A dialog lets the user change the phone number through
 * Sinker.sync.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.Network.ErrorUtils;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyPhoneActivity extends AppCompatActivity implements IRemoteDataReceiver {

    /**
     * Minimum accepted code length. Shorter input is rejected before any request is sent.
     */
    static final int CODE_LENGTH = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        ((IScreenTracker)getApplication()).trackScreen("verifyPhone");

        // A non-empty value selects the VerifyForgot flow and hides the resend button. An empty or
        // absent value keeps the normal verify flow.
        final String hasForgotten = getIntent().getExtras().getString("hasForgotten");

        if (!TextUtils.isEmpty(hasForgotten)) {
            findViewById(R.id.resend).setVisibility(View.GONE);
        }

        findViewById(R.id.verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either spinner being visible means a verify or resend request is still pending,
                // so the tap is ignored to avoid a second concurrent request.
                if (findViewById(R.id.resendProgress).getVisibility() == View.VISIBLE || findViewById(R.id.verifyProgress).getVisibility() == View.VISIBLE)
                    return;

                final EditText code = findViewById(R.id.code);
                final String codeStr = code.getText().toString();
                // For example, "123" has length 3, which is below 4, so the field wobbles and
                // nothing is sent. Codes of 4 or more characters pass.
                if (TextUtils.isEmpty(codeStr) || codeStr.length() < CODE_LENGTH) {
                    YoYo.with(Techniques.Wobble).playOn(findViewById(R.id.code));
                    return;
                }

                ((TextView) findViewById(R.id.verifyText)).setTextColor(Color.TRANSPARENT);
                // The visible spinner is also the busy flag checked by both click handlers and by
                // OnFailure, so it must be hidden again on every outcome.
                findViewById(R.id.verifyProgress).setVisibility(View.VISIBLE);


                // The result of Verify arrives asynchronously in this activity's OnSuccess or
                // OnFailure, because the activity is passed as the receiver.
                if (TextUtils.isEmpty(hasForgotten))
                    SecurityService.getInstance().Verify(getApplicationContext(), VerifyPhoneActivity.this, codeStr);
                else {

                    NetworkManager.with(getApplicationContext()).madarshoClient().VerifyForgot(hasForgotten, codeStr).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {

                                Toaster.Toast("کلمه عبور جدیدی برای شما پیامک شد", getApplicationContext(), true);
                                // The 2000 ms delay leaves the toast visible before the screen
                                // switches to LoginActivity with the "shouldReset" extra set to
                                // "true".
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Navigator.ChangeActivitySlide(VerifyPhoneActivity.this, LoginActivity.class, "shouldReset", "true", true, false, true);
                                    }
                                }, 2000L);

                            } else {
                                // A non-2xx reply restores the button colour and hides the
                                // spinner, so the guard above allows another try.
                                YoYo.with(Techniques.Wobble).playOn(findViewById(R.id.code));
                                ((TextView) findViewById(R.id.verifyText)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.indigoMadarsho));
                                findViewById(R.id.verifyProgress).setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            // A transport failure resets the button the same way as an error
                            // reply.
                            YoYo.with(Techniques.Wobble).playOn(findViewById(R.id.code));
                            ((TextView) findViewById(R.id.verifyText)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.indigoMadarsho));
                            findViewById(R.id.verifyProgress).setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });

        findViewById(R.id.resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same busy guard as the verify button, so resend and verify never run
                // together.
                if (findViewById(R.id.resendProgress).getVisibility() == View.VISIBLE || findViewById(R.id.verifyProgress).getVisibility() == View.VISIBLE)
                    return;

                ((TextView) findViewById(R.id.resendText)).setTextColor(Color.TRANSPARENT);
                findViewById(R.id.resendProgress).setVisibility(View.VISIBLE);

                // Resend takes no arguments. On success the code field is cleared so an old code
                // isn't submitted with the new one.
                NetworkManager.with(getApplicationContext()).madarshoClient().Resend()
                        .enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                String message;
                                if (response.isSuccessful()) {
                                    ((EditText)findViewById(R.id.code)).setText("");
                                    message = "کد جدید ارسال شد";
                                } else {
                                    // The server's error text is stripped of quotes, dots and
                                    // newlines before it is shown.
                                    message = ErrorUtils.parseError(response).message().replace("\"","").replace(".","").replace("\n","");
                                }
                                Toaster.Toast(message, getApplicationContext(), true);

                                ((TextView) findViewById(R.id.resendText)).setTextColor(Color.WHITE);
                                // Hiding the spinner re-enables both buttons through the busy
                                // guard.
                                findViewById(R.id.resendProgress).setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Toaster.Toast("لطفا دوباره سعی کنید", getApplicationContext(), true);

                                ((TextView) findViewById(R.id.resendText)).setTextColor(Color.WHITE);
                                findViewById(R.id.resendProgress).setVisibility(View.INVISIBLE);
                            }
                        });

            }
        });

        // If reading the current user's phone throws any exception, the edit-phone button is
        // hidden, since the dialog prefills from that same field.
        try {
            String currentPhone = ThisUser.getInstance().user.phone;
        } catch (Exception e) {
            findViewById(R.id.editPhone).setVisibility(View.GONE);
        }
        findViewById(R.id.editPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's spinner starts hidden and is only shown while a change is being
                // sent.
                final Dialog editPhoneDialog = DialogMaker.createStandardDialog(VerifyPhoneActivity.this, R.layout.edit_phone_dialog);
                editPhoneDialog.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                editPhoneDialog.show();

                final EditText phoneEditText = editPhoneDialog.findViewById(R.id.phoneEditText);
                View okButton = editPhoneDialog.findViewById(R.id.okButton);
                final View progress = editPhoneDialog.findViewById(R.id.progress);

                phoneEditText.setText(ThisUser.getInstance().user.phone);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = phoneEditText.getText().toString();
                        // The number must be exactly 11 characters. Empty input and, for example,
                        // a 10-character entry both just wobble the field.
                        if (TextUtils.isEmpty(phone)) {
                            YoYo.with(Techniques.Wobble).playOn(phoneEditText);
                        } else if (phone.length() != 11) {
                            YoYo.with(Techniques.Wobble).playOn(phoneEditText);
                        } else {
                            // The spinner takes the place of the input while the sync runs. Both
                            // callbacks below swap them back.
                            progress.setVisibility(View.VISIBLE);
                            phoneEditText.setVisibility(View.INVISIBLE);
                            // Only the new phone number is set on the added User, and the change
                            // goes through Sinker.sync. Success closes the dialog, while failure
                            // keeps it open and shows a retry toast.
                            UserChange userChange = new UserChange(getApplicationContext());
                            userChange.added = new User(getApplicationContext());
                            userChange.added.phone = phone;
                            Sinker.sync(getApplicationContext(), userChange, new IRemoteDataReceiver() {
                                @Override
                                public void OnSuccess(Object result) {
                                    progress.setVisibility(View.INVISIBLE);
                                    phoneEditText.setVisibility(View.VISIBLE);
                                    editPhoneDialog.dismiss();
                                }

                                @Override
                                public void OnFailure(Object result, String toastMessage) {
                                    progress.setVisibility(View.INVISIBLE);
                                    phoneEditText.setVisibility(View.VISIBLE);
                                    Toaster.Toast("لطفا دوباره سعی کنید", getApplicationContext(), true);
                                }

                                @Override
                                public boolean isIrrelevant() {
                                    return false;
                                }
                            });


                        }
                    }
                });



            }
        });


    }

    /**
     * Receives both the Verify result and the User fetched afterwards. A non-User result, such as
     * Verify's reply, triggers User.Fetch with this activity as receiver, so the fetched User
     * comes back into this method. A User with a non-zero isVerified logs success and opens
     * LoginActivity. One with isVerified 0 causes nothing here.
     */
    @Override
    public void OnSuccess(Object result) {
        if (result instanceof User) {
            if (((User) result).isVerified != 0) {
                new ActionView(ActionEnum.VerifyPhone,"success",null).Log();

                Toaster.Toast("ارسال موفقیت آمیز", getApplicationContext(), true);
                Navigator.ChangeActivitySlide(this, LoginActivity.class, null, null, false, true, false);
            }
        } else {
            new User(getApplicationContext()).Fetch(this, true, this);
        }

    }

    /**
     * Shared failure path for Verify and Fetch. It logs the error, wobbles the code field only if
     * a verify attempt was pending, and shows the message with dots removed when it is non-null.
     * It then resets both buttons so either can be used again.
     */
    @Override
    public void OnFailure(Object result, String toastMessage) {
        new ActionView(ActionEnum.VerifyPhone,"error",toastMessage).Log();
        if (findViewById(R.id.verifyProgress).getVisibility() == View.VISIBLE) {
            YoYo.with(Techniques.Wobble).playOn(findViewById(R.id.code));
        }
        if (toastMessage != null)
            Toaster.Toast(toastMessage.replace(".",""), getApplicationContext(), true);
        ((TextView) findViewById(R.id.verifyText)).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.indigoMadarsho));
        findViewById(R.id.verifyProgress).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.resendText)).setTextColor(Color.WHITE);
        findViewById(R.id.resendProgress).setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    /**
     * Back does not return to the previous screen. It logs the user out through SecurityService
     * instead.
     */
    @Override
    public void onBackPressed() {
        SecurityService.getInstance().Logout(this);
    }

    /**
     * A SyncEvent whose type equals "constant", ignoring case, logs the user out. Other types are
     * ignored.
     */
    @Subscribe
    public void OnEvent(SyncEvent event) {
        if (event.type.toLowerCase().equals("constant")) {
            SecurityService.getInstance().Logout(this);
        }
    }

    /**
     * Unregisters from EventBus, matching the registration in onPostResume, so sync events are
     * only handled while the screen is in the foreground. It then saves the analytics log.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        FirebaseLogger.ExitedArea(getApplicationContext(),getClass().getSimpleName());
        MadarshoAnalyticsLogger.GetInstance().SaveToSp(getApplicationContext());
    }


    /**
     * Registration here pairs with the unregister in onPause, so each resume registers once after
     * the previous pause removed it.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getApplicationContext(),getClass().getSimpleName());
    }
}
