/*
 * Drives Vas3G activation before the app proper starts. onCreate may run an update check that
 * leads to handleTheRest, either at once or, for an optional update, after its dialog closes;
 * meanwhile a background task loads two text messages and a banner. From handleTheRest the steps
 * chain through callbacks: getPhone, getTheCode, confirmTheCode, then activateAndAuthenticate or
 * authenticate directly. The shared-preferences entry "code" under "jav-par" is written only after
 * a successful authenticate and is read by handleTheRest to skip straight to authentication on
 * later launches. Several failure paths hide the myMask view and leave the user on this screen.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.FarsiTextView2;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.CharkhooneHelper;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.ZalsavikHelper;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.Toaster;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavik.vas3gapi.Vas3G;
import com.zalsavik.vas3gapi.activity.Vas3gAppCompatActivity;
import com.zalsavik.vas3gapi.callback.ActivationCallback;
import com.zalsavik.vas3gapi.callback.AuthenticationCallback;
import com.zalsavik.vas3gapi.callback.BannerCallback;
import com.zalsavik.vas3gapi.callback.CheckUpdateCallback;
import com.zalsavik.vas3gapi.callback.ConfirmOTPCallback;
import com.zalsavik.vas3gapi.callback.ErrorType;
import com.zalsavik.vas3gapi.callback.GetPhoneCallback;
import com.zalsavik.vas3gapi.callback.MessageCallback;
import com.zalsavik.vas3gapi.callback.OtpCodeCallback;
import com.zalsavik.vas3gapi.entity.ConfirmOTP;
import com.zalsavik.vas3gapi.entity.ParticipantActivation;
import com.zalsavik.vas3gapi.entity.Result;
import com.zalsavik.vas3gapi.entity.UpdateState;
import com.zalsavik.vas3gapi.entity.Vas3gService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Activation screen. It checks for an update, then either authenticates with a saved code or runs
 * phone entry, OTP, confirm and authenticate. On success it stores the code and opens
 * Splash.
 */
public class ZalsavikActivity extends Vas3gAppCompatActivity {

	/**
	 * Passes ActivationPage to the base class constructor; every api() call below goes through the
	 * inherited vas3G field.
	 */
	public ZalsavikActivity() {
		super(Vas3G.Page.ActivationPage);
	}

	/**
	 * When true, handleTheRest ignores any saved code and always starts again from phone entry.
	 */
	private static final boolean IS_TESTING = false;

	//region onCreate

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zalsavik);
		((IScreenTracker) getApplication()).trackScreen("zalsavik");
		// init is called before the hasOneSignal and hasVas3gApiServices checks that follow.
		MyBuildManager.init(this);
		Sinker.initialize(getApplicationContext());

		//OneSignal
		if (MyBuildManager.hasOneSignal()) {
			// The "installed" flag under "oneSignalParent" defaults to "false" and is set to
			// "true" on the first run that reaches here; this class never reads it back.
			String oneSignalInstalled = SharedPreferencesHelper.GetString(getApplicationContext(), "oneSignalParent", "installed", "false");
			if (oneSignalInstalled.equals("false")) {
				SharedPreferencesHelper.SetString(getApplicationContext(), "oneSignalParent", "installed", "true");
			}
		}

		// Window.setStatusBarColor exists only from API level 21, hence the guard.
		if (Build.VERSION.SDK_INT >= 21)
			getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

		// Without Vas3G API services the update check is skipped and the flow goes straight to
		// handleTheRest.
		if (MyBuildManager.hasVas3gApiServices()) {
			vas3G.api().checkUpdate(new CheckUpdateCallback() {
				@Override
				public void success(boolean upToDate, final boolean optional, final UpdateState updateState) {
					//if not up to date
					if (!upToDate) {
						// The update button keeps its layout label and gets the new version code
						// appended in parentheses, so a label "X" with version code 42 reads
						// "X(42)".
						final Dialog myDialog = DialogMaker.createDialog(ZalsavikActivity.this, 1, null,
								R.layout.update_dialog, Gravity.CENTER, 0.08, 0, false, 0.86, 0.40);
						((TextView) myDialog.findViewById(R.id.messageText)).setText(updateState.getNotificationMessage());
						((TextView) myDialog.findViewById(R.id.headerText)).setText(updateState.getMessageTitle());
						((Button) myDialog.findViewById(R.id.updateButton)).setText(
								((Button) myDialog.findViewById(R.id.updateButton)).getText() + "(" + String.valueOf(updateState.getVersionCode()) + ")");
						myDialog.findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// A non-empty URL is opened in a viewer and this activity
								// finishes; an empty URL or a failure to start the intent shows a
								// toast and dismisses the dialog, which fires the dismiss listener
								// below.
								if (!TextUtils.isEmpty(updateState.getUrl())) {
									Intent intent;
									try {
										intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateState.getUrl()));
										startActivity(intent);
										finish();
									} catch (Exception e) {
										Toaster.Toast("Url is empty", getApplicationContext(), true);
										myDialog.dismiss();
									}
								} else {
									Toaster.Toast("Url is empty", getApplicationContext(), true);
									myDialog.dismiss();
								}
							}
						});
						myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								// For a mandatory update, any dismissal closes the activity. For
								// an optional one, the dialog closes and handleTheRest is
								// called.
								if (!optional)
									finish();
								else
									handleTheRest();
							}
						});
						myDialog.show();
					} else {
						handleTheRest();
					}
				}

				@Override
				public void error(ErrorType errorType, String message, UpdateState updateState) {
					// On an update-check error only a toast is shown; handleTheRest is not called,
					// so the activation steps do not start.
					Toaster.Toast("دوباره سعی کنید", getApplicationContext(), true);
				}
			});
		} else
			handleTheRest();

		// Runs alongside the update check on a background thread; each success handler posts its
		// view change through runOnUiThread because views may only be touched on the main thread.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// "reg_message1" fills R.id.text and "reg_message2" below fills R.id.codeText;
				// errors for either are only logged and the layout text stays.
				vas3G.api().getMessage("reg_message1", new MessageCallback() {
					@Override
					public void success(final String message, Result result) {
						ZalsavikActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((TextView) findViewById(R.id.text)).setText(message);
							}
						});
					}

					@Override
					public void error(ErrorType errorType, String message, Result result) {
						Log.d("getMessage1", "error: " + message);
					}
				});
				vas3G.api().getMessage("reg_message2", new MessageCallback() {
					@Override
					public void success(final String message, Result result) {
						ZalsavikActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((TextView) findViewById(R.id.codeText)).setText(message);
							}
						});
					}

					@Override
					public void error(ErrorType errorType, String message, Result result) {
						Log.d("getMessage2", "error: " + message);
					}
				});

				ZalsavikActivity.this.vas3G.api().getBanner(new BannerCallback() {
					@Override
					public void success(final String banner, Result result) {
						final ImageView imageView = (ImageView) findViewById(R.id.banner);
						// The banner image is downloaded in its own AsyncTask so the network read
						// stays off the main thread; an IOException is swallowed and the banner is
						// simply left unset.
						AsyncTask.execute(new Runnable() {
							@Override
							public void run() {
								try {
									final InputStream stream = new URL(banner).openConnection().getInputStream();
									final Bitmap bitmap;
									try {
										bitmap = BitmapFactory.decodeStream(stream);
									} finally {
										stream.close();
									}
									// decodeStream returns null for undecodable data, and a view
									// not yet laid out has width 0, which createScaledBitmap would
									// reject; both cases leave the banner empty.
									if (bitmap == null || imageView.getWidth() <= 0)
										return;
									// Scales to the view's width and keeps the aspect ratio with
									// integer division: an 800x400 image in a 600-pixel-wide view
									// becomes 600x300.
									final Bitmap realBitmap = Bitmap.createScaledBitmap(bitmap, imageView.getWidth(), (bitmap.getHeight() * imageView.getWidth()) / bitmap.getWidth(), false);
									ZalsavikActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											imageView.setImageBitmap(realBitmap);
										}
									});
								} catch (IOException e) {

								}
							}
						});

					}

					@Override
					public void error(ErrorType errorType, String message, Result result) {
						Log.d("getBanner", "error: " + message);
					}
				});

			}
		});
	}

	/**
	 * The string "null" is the default that marks no saved code: absent means phone entry via
	 * getPhone, present means authenticate with that code.
	 */
	private void handleTheRest() {
		String savedCode = SharedPreferencesHelper.GetString(getApplicationContext(), "jav-par", "code", "null");
		Log.d("jav-par", "code saved: " + !savedCode.equals("null"));
		if (savedCode.equals("null") || IS_TESTING) {
			getPhone();
		} else {
			authenticate(savedCode);
		}
	}

	//endregion

	private void getPhone() {
		// On error getTheCode still runs with null, so the field starts empty and the user types
		// the number by hand.
		this.vas3G.api().getPhone(new GetPhoneCallback() {
			@Override
			public void success(final String phone, Result result) {
				Log.d("getPhone", "success: " + phone);
				getTheCode(phone);
			}

			@Override
			public void error(ErrorType errorType, final String message, Result result) {
				Log.d("getPhone", "error: " + message);
				getTheCode(null);
			}
		});
	}

	/**
	 * Hides the mask, prefills the number field and arms the step button; the request is sent only
	 * when the button is pressed and validation passes.
	 */
	private void getTheCode(final String phone) {
		findViewById(R.id.myMask).setVisibility(View.GONE);
		final EditText mEditText = (EditText) findViewById(R.id.editText);
		mEditText.setText(phone);
		findViewById(R.id.otpStepButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String code = mEditText.getText().toString();
				Log.d("gotPhone", "phone: " + code);
				// ValidatePhoneNumber returns "valid" or the message to toast, so the result
				// doubles as the error text.
				String isValid = ValidatePhoneNumber(code);
				if (isValid.equals("valid")) {
					// The typed text, not the prefilled phone, is sent; a returned OTP is
					// confirmed automatically, while an error passes null to confirmTheCode, which
					// switches the screen to manual code entry.
					ZalsavikActivity.this.vas3G.api().getOTPCode(code, null, new OtpCodeCallback() {
						@Override
						public void success(final String otpCode, Result result) {
							confirmTheCode(phone, otpCode);
						}

						@Override
						public void error(ErrorType errorType, String message, Result result) {
							confirmTheCode(phone, null);
							Log.d("getOTPCode", "error: " + message);
						}
					});
				} else
					Toaster.Toast(isValid, getApplicationContext(), true);
			}
		});
	}

	/**
	 * Works in two modes: a null code reuses the same EditText and button for manual entry,
	 * replacing the button's listener, and confirms then calls authenticate directly; a non-null
	 * code is confirmed at once and goes through activateAndAuthenticate.
	 */
	private void confirmTheCode(String phone, final String code) {
		((EditText) findViewById(R.id.editText)).setText(code);
		if (code == null) {
			((FarsiTextView2) findViewById(R.id.text)).setText("جهت ورود، کد دریافتی را وارد کنید");
			FarsiTextView2 button = (FarsiTextView2) findViewById(R.id.otpStepButton);
			button.setText("ورود");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final String userEnteredCode = ((EditText) findViewById(R.id.editText)).getText().toString();
					// Only the length is checked before confirmOTP is called; a confirm error just
					// toasts and leaves the button armed for another try.
					String isValid = ValidateOTPCode(userEnteredCode);
					if (isValid.equals("valid")) {
						vas3G.api().confirmOTP(ZalsavikActivity.this, userEnteredCode, new ConfirmOTPCallback() {
							@Override
							public void success(ConfirmOTP confirmOTP) {
								Log.d("confirmOTP", "success");
								authenticate(userEnteredCode);
							}

							@Override
							public void error(ErrorType errorType, String message, ConfirmOTP result) {
								Log.d("confirmOTP", "error: " + message + " " + result);
								Toaster.Toast("خطا در تائید کد", getApplicationContext(), true);
							}
						});
					} else
						Toaster.Toast(isValid, getApplicationContext(), true);
				}
			});
		} else {
			this.vas3G.api().confirmOTP(this, code, new ConfirmOTPCallback() {
				@Override
				public void success(ConfirmOTP confirmOTP) {
					Log.d("confirmOTP", "success: " + confirmOTP);
					activateAndAuthenticate(code);
				}

				@Override
				public void error(ErrorType errorType, String message, ConfirmOTP result) {
					Log.d("confirmOTP", "error: " + message);
					Toaster.Toast("خطا در تائید کد", getApplicationContext(), true);
				}
			});
		}
	}

	/**
	 * A successful activation whose phone number is null is treated as a wrong code: the mask is
	 * hidden and a toast shown instead of authenticating.
	 */
	private void activateAndAuthenticate(final String code) {
		vas3G.api().activate(this, code, new ActivationCallback() {
			@Override
			public void success(ParticipantActivation confirmOTP) {
				if (confirmOTP.getPhoneNumber() == null) {
					findViewById(R.id.myMask).setVisibility(View.GONE);
					Toaster.Toast("کد وارد شده اشتباه است", getApplicationContext(), true);
				} else {
					authenticate(code);
				}
			}

			@Override
			public void error(ErrorType errorType, String message, ParticipantActivation result) {
				findViewById(R.id.myMask).setVisibility(View.GONE);
				Toaster.Toast(result.getMessage(), getApplicationContext(), true);
			}
		});
	}

	/**
	 * Authenticates by device id; myCode is not sent here and is only persisted once the result is
	 * true.
	 */
	private void authenticate(final String myCode) {
		Log.d("confirmOTP", "authenticate");
		this.vas3G.api().authenticate(ZalsavikHelper.getDeviceId(this), new AuthenticationCallback() {
			@Override
			public void success(boolean result, Vas3gService confirmOTP) {
				Log.d("authenticate", "success: " + result + " " + confirmOTP);
				if (result) {
					MyBuildManager.hasOneSignal();

					// Stores the phone number from the service result, then saves the code so the
					// next launch's handleTheRest skips straight here, and only then moves to
					// Splash.
					CharkhooneHelper.setPhone(getApplicationContext(), confirmOTP.getPhoneNumber());

					Log.d("jav-par", "code2 saved");
					SharedPreferencesHelper.SetString(getApplicationContext(), "jav-par", "code", myCode);

					Navigator.ChangeActivitySlide(ZalsavikActivity.this, Splash.class, null, null, true, false, true);
				} else {
					// A false result or an error hides the mask and keeps the user on this screen
					// with no message.
					findViewById(R.id.myMask).setVisibility(View.GONE);
				}
			}

			@Override
			public void error(ErrorType errorType, String message, Vas3gService result) {
				Log.d("authenticate", "error: " + message);
				findViewById(R.id.myMask).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Returns "valid" for 4 to 8 characters inclusive; empty or null input gets one message and
	 * other lengths another, so "123" is rejected and "12345" passes.
	 */
	private String ValidateOTPCode(String otpCode) {
		if (TextUtils.isEmpty(otpCode))
			return "لطفا کد را وارد کنید";
		else if (otpCode.length() < 4 || otpCode.length() > 8)
			return "کد وارد شده اشتباه است";
		return "valid";
	}

	/**
	 * Checks only the length, 11 to 13 characters inclusive, not the characters themselves: a
	 * 10-character entry is rejected and a 12-character entry passes.
	 */
	private String ValidatePhoneNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber))
			return "لطفا کد را وارد کنید";
		else if (phoneNumber.length() < 11 || phoneNumber.length() > 13)
			return "کد وارد شده اشتباه است";
		return "valid";
	}


}
