/*
 * Runs the first step of sign-up, collecting an email or phone number, a password, a pregnancy
 * status and consent to the terms into a ParcleableUser draft. That draft is restored in onCreate
 * and saved again in onPause, so values survive leaving and returning. Focus changes and the next
 * button run the two validity checks. Those checks write into the error text views, and handleNext
 * only moves on to RegisterSecondLevel when both views are empty. The email check asks the server
 * whether the name already exists and offers to go to login if it does. Builds without login fill
 * in the fields from CharkhooneHelper and submit by themselves.
 */
package android.padidar.madarsho.Activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.CustomComponents.MyContextWrapper;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.Network.NetworkingConstants;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.CharkhooneHelper;
import android.padidar.madarsho.Utility.CultureHelper;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.padidar.madarsho.ViewModels.ParcleableUser;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFirstLevel extends AppCompatActivity implements IRemoteDataReceiver {
	static final float TOP_IMAGE_HEIGHT_RATIO = 3f;
	/**
	 * Registration draft shared by every listener here; status is 1 for pregnant, 2 or 3 for ttc
	 * and 4 for man.
	 */
	ParcleableUser mUser;
	/**
	 * Created lazily by usherToLogin and then reused, so repeated "already exists" answers never
	 * stack dialogs.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_purple_register2);
		((IScreenTracker) getApplication()).trackScreen("register1");
		findViewById(R.id.root).requestFocus();

		// A null result means no saved draft, so a blank user is used and all the field
		// pre-filling below is skipped.
		mUser = ParcleableUser.getRegisteringUser(getApplicationContext());
		if (mUser == null)
			mUser = new ParcleableUser();

		if (MyBuildManager.isVersionGreaterOrEqualToLollipop())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		//see if the user is Man
		if (this.getIntent().getExtras() != null && "true".equals(this.getIntent().getExtras().getString("isMan")))
			this.findViewById(R.id.ttcButtonContainer).setVisibility(View.INVISIBLE);

		((TextInputLayout) findViewById(R.id.passwordInputLayout)).setTypeface(TypefaceFactory.getMobileLightTypeface(this));
		((TextInputLayout) findViewById(R.id.emailInputLayout)).setTypeface(TypefaceFactory.getMobileLightTypeface(this));

		//set the image
		final ImageView topImage = (ImageView) findViewById(R.id.topImage);
		// Image height is a third of the screen, for example 1920 px tall gives 640.
		topImage.getLayoutParams().height = (int) (DisplayManager.displayHeight(this) / 3f);
		String imageAdr = NetworkingConstants.getBaseAddressForWeb() + "/member/register.jpg";
		BitmapHelper.loadImageInteger(this, topImage, imageAdr, R.drawable.register_small, null);

		(findViewById(R.id.showPassword)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking is removed only while the finger is down; UP or CANCEL puts it back.
				// Returning true consumes the touch so no click follows.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((EditText) findViewById(R.id.password)).setTransformationMethod(null);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						((EditText) findViewById(R.id.password)).setTransformationMethod(new PasswordTransformationMethod());
						break;
				}
				return true;
			}
		});

		final EditText email = (EditText) findViewById(R.id.email);
		final EditText password = (EditText) findViewById(R.id.password);
		final View emailIcon = findViewById(R.id.emailImage);
		final View passwordIcon = findViewById(R.id.passwordImage);
		if (mUser.mail != null) {
			email.setText(mUser.mail);
			checkEmailValidity();
		}

		// Runs after the mail branch, so a draft holding both values shows the phone.
		if (mUser.phone != null) {
			email.setText(mUser.phone);
			checkEmailValidity();
		}

		if (mUser.pass != null) {
			password.setText(mUser.pass);
			checkPasswordValidity();
		}

		// These clicks happen before the button listeners are attached below; the delayed clicks
		// near the end repeat them once the listeners exist.
		if (mUser.status != null && mUser.status == 1)//pregnant
			findViewById(R.id.pregnantButton).performClick();
		else if (mUser.status != null)
			findViewById(R.id.ttcButton).performClick();

		//from API 21 the password field is aligned to START, below it to END
		if (Build.VERSION.SDK_INT >= 21)
			password.setGravity(8388611);
		else
			password.setGravity(8388613);

		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					emailIcon.setAlpha(1);
				} else {
					// Validation runs on focus loss, not on every keystroke; the icon dims back to
					// 0.6 alpha.
					checkEmailValidity();
					emailIcon.setAlpha(0.6f);
				}
			}
		});

		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordIcon.setAlpha(1);
				} else {
					checkPasswordValidity();
					passwordIcon.setAlpha(0.6f);
				}
			}
		});

		//handling ttc and pregnant buttons
		findViewById(R.id.ttcButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//background should always be white first cause of animation
				if (Build.VERSION.SDK_INT >= 21) {
					ValueAnimator colorAnimation = ValueAnimator.ofArgb(Color.parseColor("#F7F7F7"), ContextCompat.getColor(RegisterFirstLevel.this, R.color.lightPurple));
					colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							findViewById(R.id.ttcButton).setBackgroundColor((Integer) animator.getAnimatedValue());
						}
					});
					colorAnimation.setDuration(250);
					colorAnimation.start();
				} else
					findViewById(R.id.ttcButton).setBackgroundResource(R.drawable.roundedgebuttonpurple);


				((TextView) findViewById(R.id.ttcText)).setTextColor(Color.WHITE);
				findViewById(R.id.pregnantButton).setBackgroundResource(R.drawable.roundedgebuttongrey3);
				((TextView) findViewById(R.id.pregnantText)).setTextColor(ContextCompat.getColor(RegisterFirstLevel.this, R.color.madarshoGreen));
				((ImageView) findViewById(R.id.pregnantImage)).setImageResource(R.drawable.pregnant_32dp_siamakgreen);
				((ImageView) findViewById(R.id.ttcImage)).setImageResource(R.drawable.ttc_24_24);
				// Only status changes in the draft; the ttc styling is applied by this click and
				// undone by the pregnant click.
				mUser.status = 2;//ttc
			}
		});

		findViewById(R.id.pregnantButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//background should always be white first cause of animation
				if (Build.VERSION.SDK_INT >= 21) {
					ValueAnimator colorAnimation = ValueAnimator.ofArgb(Color.parseColor("#F7F7F7"), ContextCompat.getColor(RegisterFirstLevel.this, R.color.siamakGreen));
					colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							findViewById(R.id.pregnantButton).setBackgroundColor((Integer) animator.getAnimatedValue());
						}
					});
					colorAnimation.setDuration(250);
					colorAnimation.start();
				} else
					findViewById(R.id.pregnantButton).setBackgroundResource(R.drawable.roundedgebuttongreen4);

				findViewById(R.id.ttcButton).setBackgroundResource(R.drawable.roundedgebuttongrey3);
				((TextView) findViewById(R.id.pregnantText)).setTextColor(Color.WHITE);
				((ImageView) findViewById(R.id.pregnantImage)).setImageResource(R.drawable.pregnant_32dp_white);
				((ImageView) findViewById(R.id.ttcImage)).setImageResource(R.drawable.ttc_24_24_purple);
				((TextView) findViewById(R.id.ttcText)).setTextColor(ContextCompat.getColor(RegisterFirstLevel.this, R.color.lightPurple));
				mUser.status = 1;//pregnant
			}
		});


		// With a web page the box starts checked and both newsletter and terms are 1; unchecking
		// only clears terms, and newsletter stays 1. Without one the box and links are hidden and
		// terms is accepted silently.
		if (MyBuildManager.hasWebPage()) {
			((CheckBox) findViewById(R.id.checkbox)).setChecked(true);
			mUser.newsletter = 1;
			mUser.terms = 1;
			((CheckBox) findViewById(R.id.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					if (isChecked)
						mUser.terms = 1;
					else
						mUser.terms = 0;
				}
			});
		} else {
			findViewById(R.id.checkbox).setVisibility(View.GONE);
			findViewById(R.id.iAgreeText).setVisibility(View.GONE);
			findViewById(R.id.iAgreeText2).setVisibility(View.GONE);
			mUser.terms = 1;
		}

		//handling ttc and pregnant click
		if (mUser.status != null && mUser.status == 1){//pregnant
			// The 100 ms delay runs the click after onCreate has attached the listeners, so the
			// button gets its styling and status.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.pregnantButton).performClick();
				}
			}, 100);
		}
		// Status 3 is shown the same way as 2 and selects the ttc button.
		if (mUser.status != null && (mUser.status == 2 || mUser.status == 3)) {//ttc
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.ttcButton).performClick();
				}
			}, 100);
		}

		findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNext();
			}
		});
		findViewById(R.id.iAgreeText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.ChangeActivitySlide(RegisterFirstLevel.this, WebActivity.class, "url", "/aboutus/terms", false, true, false);

			}
		});

		findViewById(R.id.iAgreeText2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.ChangeActivitySlide(RegisterFirstLevel.this, WebActivity.class, "url", "/aboutus/terms", false, true, false);

			}
		});

		// Without login the mask covers the form and the next button is hidden until the async
		// username arrives. The callback then fills in the username and the default password and
		// calls handleNext itself. A failure leaves the mask up.
		if (!MyBuildManager.hasLogin()) {
			findViewById(R.id.theMask).setVisibility(View.VISIBLE);
			findViewById(R.id.nextButton).setVisibility(View.INVISIBLE);
			CharkhooneHelper.getUsernameAsync(getApplicationContext(), new IRemoteDataReceiver() {
				@Override
				public void OnSuccess(Object data) {
					String userId = (String)data;
					email.setText(userId);
					password.setText(CharkhooneHelper.getDefaultPassword());
					findViewById(R.id.nextButton).setVisibility(View.VISIBLE);
					handleNext();
				}

				@Override
				public void OnFailure(Object data, String errorMessage) {
				}

				@Override
				public boolean isIrrelevant() {
					return false;
				}
			});
		} else {
			findViewById(R.id.theMask).setVisibility(View.GONE);
		}
	}

	/**
	 * Both checks are rerun, and success is read from the error views being empty. A first tap on
	 * an unchecked email therefore fails, because the check sets the in-progress text. A later tap
	 * passes once the server reply clears it, or right away when noProblemWithEmail already
	 * matches.
	 */
	private void handleNext() {
		final EditText email = (EditText) findViewById(R.id.email);
		final EditText password = (EditText) findViewById(R.id.password);
		checkEmailValidity();
		checkPasswordValidity();

		if (((TextView) findViewById(R.id.emailErrorText)).getText().equals("") && ((TextView) findViewById(R.id.passwordErrorText)).getText().equals("")) {
			// The man flag from the intent overrides any chosen status, so men skip the status
			// requirement.
			if (RegisterFirstLevel.this.getIntent().getExtras() != null && "true".equals(RegisterFirstLevel.this.getIntent().getExtras().getString("isMan"))) {
				mUser.status = 4;//man
			}

			if (mUser.status == null) {
				YoYo.with(Techniques.Wobble).playOn(findViewById(R.id.nextText));
				Toaster.Toast("لطفا وضعیت بارداری خود را مشخص نمایید", RegisterFirstLevel.this, true);
			} else if (mUser.terms == 0) {
				YoYo.with(Techniques.Wobble).playOn(findViewById(R.id.nextText));
				Toaster.Toast("لطفا قوانین را مطالعه فرمایید", RegisterFirstLevel.this, true);
			} else {
				String emailCorrectMan = email.getText().toString();
				// Numeric input is stored as a normalized phone with mail cleared; anything else
				// is stored as mail with phone cleared, so only one field is ever set.
				if (isNumeric(emailCorrectMan)) {
					emailCorrectMan = PreparePhoneNumber(emailCorrectMan);
					mUser.phone = emailCorrectMan;
					mUser.mail = null;
				} else {
					mUser.mail = emailCorrectMan;
					mUser.phone = null;
				}
				mUser.pass = password.getText().toString();
				// lastPeriod is cleared each time this step is passed, so the next step starts
				// without it.
				mUser.lastPeriod = null;

				Navigator.ChangeActivitySlide(RegisterFirstLevel.this, RegisterSecondLevel.class, null, null, false, true, false);
			}
		} else {
			YoYo.with(Techniques.Wobble).playOn(findViewById(R.id.nextText));
		}
	}

	/**
	 * Normalizes to the leading-zero form: "9121234567" gives "09121234567", and "00989121234567"
	 * drops "0098" and also gives "09121234567". Other input, such as "09121234567", is returned
	 * unchanged.
	 */
	private String PreparePhoneNumber(String phone) {
		String formattedPhone = "";
		if (phone.startsWith("9")) {
			formattedPhone = "0" + phone;
		} else if (phone.startsWith("0098")) {
			formattedPhone = "0" + phone.substring(4);
		} else {
			formattedPhone = phone;
		}
		return formattedPhone;
	}

	/**
	 * Last username the server reported as free, stored normalized. A matching value later shows
	 * the tick with no new request.
	 */
	String noProblemWithEmail;

	@SuppressLint("WrongViewCast")
	private void checkEmailValidity() {
		// Builds without login skip validation and the network check entirely, so an empty error
		// text lets handleNext proceed.
		if (!MyBuildManager.hasLogin()) {
			((TextView) findViewById(R.id.emailErrorText)).setText("");
			return;
		}
		String emailCorrect = ((EditText) findViewById(R.id.email)).getText().toString();
		if (!isEmailValid(emailCorrect)) {
			findViewById(R.id.tick).animate().alpha(0);
			((TextView) findViewById(R.id.emailErrorText)).setText("لطفا ایمیل یا تلفن معتبر وارد کنید");
			findViewById(R.id.emailErrorText).animate().alpha(1);
		} else if (noProblemWithEmail != null && (isNumeric(emailCorrect) ? PreparePhoneNumber(emailCorrect) : emailCorrect).equals(noProblemWithEmail)) {
			findViewById(R.id.tick).animate().alpha(1);
			((TextView) findViewById(R.id.emailErrorText)).setText("");
			findViewById(R.id.emailErrorText).setAlpha(0);
		} else {
			findViewById(R.id.tick).animate().alpha(0);
			((TextView) findViewById(R.id.emailErrorText)).setText("در حال بررسی...");
			findViewById(R.id.emailErrorText).animate().alpha(1);


			final String newEmailString = isNumeric(emailCorrect) ? PreparePhoneNumber(emailCorrect) : emailCorrect;
			// The request is async; until a callback runs, the in-progress text stays and blocks
			// handleNext.
			Call<Void> call = NetworkManager.with(this).madarshoClient().Exists(newEmailString);
			call.enqueue(new Callback<Void>() {
				@Override
				public void onResponse(Call<Void> call, Response<Void> response) {
					// A successful response means the username already exists. A server error
					// (5xx) shows the server error text. Any other non-2xx response is taken as
					// "free". The error text stays non-empty in the existing and server error
					// cases, so handleNext keeps refusing.
					if (response.isSuccessful()) {
						((TextView) findViewById(R.id.emailErrorText)).setText("این نام کاربری قبلا ثبت شده است");
						// The error text is set before the dialog opens, so the field stays
						// invalid even if the user cancels.
						usherToLogin();

					} else if (response.code() >= 500) {
						((TextView) findViewById(R.id.emailErrorText)).setText("مشکل در ارتباط با سرور");
					} else {
						// Only here is the cache set, and only with the normalized value that was
						// actually sent.
						noProblemWithEmail = newEmailString;
						((TextView) findViewById(R.id.emailErrorText)).setText("");
						findViewById(R.id.tick).animate().alpha(1);
						findViewById(R.id.emailErrorText).setAlpha(0);
					}
				}

				@Override
				public void onFailure(Call<Void> call, Throwable t) {
					((TextView) findViewById(R.id.emailErrorText)).setText("مشکل در ارتباط با سرور");

				}
			});
		}
	}

	/**
	 * Input with "@" must match the platform email pattern. Numeric input must be a mobile number
	 * in one of three forms: "09" with 11 digits, "0098" with 14, or "9" with 10. Anything else,
	 * including empty input, is rejected.
	 */
	private static boolean isEmailValid(CharSequence email) {
		if (TextUtils.isEmpty(email))
			return false;

		if (email.toString().contains("@"))
			return Patterns.EMAIL_ADDRESS.matcher(email).matches();
		else if (isNumeric(email.toString())) {
			if (email.toString().startsWith("09") && email.toString().length() == 11)
				return true;
			else if (email.toString().startsWith("0098") && email.toString().length() == 14)
				return true;
			else if (email.toString().startsWith("9") && email.toString().length() == 10)
				return true;
		}

		return false;
	}

	/**
	 * Any string that Double.parseDouble accepts counts as numeric, so a leading zero is fine, for
	 * example "09121234567".
	 */
	public static boolean isNumeric(String str) {
		try {
			double d = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	private void checkPasswordValidity() {
		String password = ((TextView) findViewById(R.id.password)).getText().toString();
		// Only length is checked: five characters fail, and six or more pass.
		if (!passwordValidity(password)) {
			((TextView) findViewById(R.id.passwordErrorText)).setText("پسورد نباید از 6 کاراکتر کوتاه تر باشد");
			findViewById(R.id.passwordErrorText).animate().alpha(1);
		} else {
			((TextView) findViewById(R.id.passwordErrorText)).setText("");
			findViewById(R.id.passwordErrorText).animate().alpha(0);
		}
	}

	private static boolean passwordValidity(String password) {
		return !TextUtils.isEmpty(password) && password.length() >= 6;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The draft is saved on every pause, which lets onCreate restore the fields and status
		// when the user returns.
		ParcleableUser.setRegisteringUser(getApplicationContext(), mUser);
		// Paired with register in onPostResume, so events are received only while the activity is
		// in the foreground.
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

	@Override
	public void onBackPressed() {
		// Back does not simply finish; it slides to Splash with the third flag set, unlike the
		// forward navigations.
		Navigator.ChangeActivitySlide(RegisterFirstLevel.this, Splash.class, null, null, false, false, true);
	}

	static boolean isProcessing = false;

	@Override
	protected void attachBaseContext(Context base) {
		// The base context is wrapped with the "fa" locale before anything inflates, so resources
		// resolve in that locale.
		super.attachBaseContext(MyContextWrapper.wrap(base, "fa"));
		CultureHelper.ChangeCulture(this, "fa");
	}

	@Subscribe
	public void OnEvent(SyncEvent ev) {
		// Only a "constant" type, matched case-insensitively, logs the user out; any other type is
		// ignored.
		switch (ev.type.toLowerCase()) {
			case "constant":
				SecurityService.getInstance().Logout(this);
				break;
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Returning false keeps the options menu from being shown.
		return false;
	}

	private void usherToLogin() {
		if (dialog == null){
			dialog = DialogMaker.createLongerDialog(RegisterFirstLevel.this, R.layout.usher_dialog);
			dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Navigator.ChangeActivitySlide(RegisterFirstLevel.this, LoginActivity.class, null, null, false, true, false);
				}
			});
		}

		// The dialog is shown only if it is not already visible, since every "already exists"
		// answer calls this method.
		if (!dialog.isShowing())
			dialog.show();

	}

	/**
	 * The activity's own receiver callbacks do nothing; the async username lookup uses a separate
	 * anonymous receiver.
	 */
	@Override
	public void OnSuccess(Object data) {

	}

	@Override
	public void OnFailure(Object data, String errorMessage) {

	}

	@Override
	public boolean isIrrelevant() {
		return false;
	}
}
