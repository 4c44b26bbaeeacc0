/*
 * Shows a feedback form where the user types a message and can tick a checkbox to address it to a
 * doctor, whose image and name come from remote config values. Ticking the checkbox fades the
 * explanation text out and the doctor's image and name in, and unticking does the reverse. Sending
 * posts a FeedbackDto asynchronously, with the send button swapped for a progress view until
 * either Retrofit callback restores it. A successful post clears the form, leaves the screen and
 * shows a toast. The "pezeshki" intent extra preselects the checkbox, and checkForPhone points a
 * user without a phone to the profile or to registration.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.padidar.madarsho.Dtos.FeedbackDto;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * Phone of the current user. It stays null when ThisUser holds no user, because the lookup
     * then throws and the exception is swallowed.
     */
    String mPhone;
    /**
     * Kept as fields rather than locals so the checkbox listener and the intent-extra branch can
     * fade them.
     */
    ImageView doctorImage;
    TextView doctorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ((IScreenTracker)getApplication()).trackScreen("feedback");

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.onBackPressed();
            }
        });

        doctorImage = (ImageView)findViewById(R.id.doctorImage);
        doctorText = (TextView)findViewById(R.id.doctorText);

        final EditText editText = (EditText)findViewById(R.id.editText);
        final View send = findViewById(R.id.send);
        final View progress = findViewById(R.id.progress);

        final AppCompatCheckBox checkbox = (AppCompatCheckBox)findViewById(R.id.checkbox);

        final View explanationText = findViewById(R.id.textView1);

        // Only alpha changes, so all three views keep their layout space. Only one of explanation
        // and doctor info is faded in at a time.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    explanationText.animate().alpha(0);
                    doctorImage.animate().alpha (1);
                    doctorText.animate().alpha(1);

                } else {
                    explanationText.animate().alpha(1);
                    doctorImage.animate().alpha(0);
                    doctorText.animate().alpha(0);

                }
            }
        });


        // Glide loads whatever remote config returns for doctor_image into the view
        // asynchronously, so the image can appear after the screen is shown.
        Glide
                .with(this)
                .load(RemoteConfigHelper.getRemote("doctor_image"))
                .into(doctorImage);

        doctorText.setText("پاسخ دهنده: " + RemoteConfigHelper.getRemote("doctor_name"));

        User u = new User(getApplicationContext());

        // Both receiver callbacks are empty, so this screen does not react to the outcome of the
        // fetch.
        u.Fetch(new IRemoteDataReceiver() {
            @Override
            public void OnSuccess(Object data) {

            }

            @Override
            public void OnFailure(Object data, String type) {

            }

            @Override
            public boolean isIrrelevant() {
                return false;
            }
        }, false, this);

        // ThisUser.getInstance().user can be null, which makes reading phone throw. The catch then
        // leaves mPhone null.
        try {
            mPhone = ThisUser.getInstance().user.phone;
        } catch (Exception e) {

        }


        // Only the exact string "true" checks the box. A missing key makes getString return null,
        // so equals throws and pezeshki stays false.
        if (getIntent().getExtras() != null) {
            boolean pezeshki = false;

            try {
                pezeshki = getIntent().getExtras().getString("pezeshki").equals("true");
            } catch (Exception ex) {
            }

            // setChecked does not call the listener when the state is unchanged, e.g. false on an
            // already unchecked box. The alphas are therefore set directly below as well.
            checkbox.setChecked(pezeshki);

            if (pezeshki) {
                explanationText.animate().alpha(0);
                doctorImage.animate().alpha (1);
                doctorText.animate().alpha(1);

            } else {
                explanationText.animate().alpha(1);
                doctorImage.animate().alpha(0);
                doctorText.animate().alpha(0);

            }
        }

        // Send and progress are swapped so only one shows at a time, and send stays hidden while a
        // request is pending.
        progress.setVisibility(View.INVISIBLE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();

                // TextUtils.isEmpty is true only for null or "", so whitespace-only text is still
                // sent.
                if (TextUtils.isEmpty(text)) {
                    YoYo.with(Techniques.Wobble).playOn(editText);
                    return;
                }

                send.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);


                // The checkbox state at the moment of sending becomes the doctor flag in the DTO.
                NetworkManager.with(getApplicationContext()).contentClient().postFeedback(new FeedbackDto(text, checkbox.isChecked())).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Both the response path and the failure path restore the button. A
                        // non-2xx response keeps the typed text so the user can retry.
                        progress.setVisibility(View.INVISIBLE);
                        send.setVisibility(View.VISIBLE);
                        if (response.isSuccessful()) {
                            checkbox.setChecked(false);
                            editText.setText("");
                            // The toast uses the application context, so it still shows after
                            // onBackPressed has left this activity.
                            FeedbackActivity.this.onBackPressed();
                            Toaster.Toast("پیامتان را دریافت کردیم",getApplicationContext(),true);
                            MyAppSeeHelper.askedAQuestion(getApplicationContext());
                        } else {
                            Toaster.Toast("مشکلی در دریافت پیام پیش آمد",getApplicationContext(),true);
                        }

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        progress.setVisibility(View.INVISIBLE);
                        send.setVisibility(View.VISIBLE);
                        Toaster.Toast("مشکلی در دریافت پیام پیش آمد",getApplicationContext(),true);
                    }
                });
            }
        });

        // The FAQ button starts hidden. Its listener would open QnaCategoryActivity with a slide
        // transition if the button were made visible.
        findViewById(R.id.faqButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.faqButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.ChangeActivitySlide(FeedbackActivity.this, QnaCategoryActivity.class, null, null, false, true, false);
            }
        });


    }

    /**
     * hasUser is assigned after phone is read, so a null user throws first and hasUser stays
     * false. With an empty phone the box is unchecked and a dialog is shown. With a user, OK opens
     * MainActivity with shouldProfile=true. With no user, OK opens RegisterZeroLevel. Cancel only
     * dismisses the dialog in both cases.
     */
    private void checkForPhone(final AppCompatCheckBox checkbox) {
        boolean hasUser = false;
        try {
            mPhone = ThisUser.getInstance().user.phone;
            hasUser = ThisUser.getInstance().user != null;
        } catch (Exception ex) {

        }

        if (TextUtils.isEmpty(mPhone)) {
            checkbox.setChecked(false);
            if (hasUser) {
                final Dialog d = DialogMaker.createStandardDialog(this, R.layout.need_phone_dialog);
                d.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });

                d.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                        Navigator.ChangeActivitySlide(FeedbackActivity.this, MainActivity.class, "shouldProfile", "true", false, true, false);
                    }
                });

                d.show();
            } else {
                final Dialog d = DialogMaker.createStandardDialog(this, R.layout.need_registeration_dialog);
                d.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });

                d.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                        Navigator.ChangeActivityFade(FeedbackActivity.this, RegisterZeroLevel.class, false);
                    }
                });

                d.show();
            }
        }
    }


}
