/*
 * Edits the signed-in user's name, surname, birthday, phone, province and city, and lets the user
 * change the password in a dialog. onViewCreated fills the fields from ThisUser and wires the
 * listeners. onResume builds a fresh Iran and loads it a moment later, and each result comes back
 * through OnSuccess to fill the province or the city spinner. A SabtTapped event turns the field
 * values into a UserChange that Sinker syncs. A successful sync comes back to OnSuccess, which
 * then copies the values into ThisUser. The password change is a two-step chain: logging in with
 * the old password first, and only on a LoginResponse sending the new one.
 */
package android.padidar.madarsho.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.LocationAdapter;
import android.padidar.madarsho.CustomComponents.MyCalendarView.date.DatePickerDialog;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.Iran;
import android.padidar.madarsho.Dtos.Location;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Events.SabtTapped;
import android.padidar.madarsho.Events.SabtedEvent;
import android.padidar.madarsho.Events.UnverifiedEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.PregnancyHelper;
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.padidar.madarsho.ViewModels.LoginResponse;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the DatePickerDialog listener and as the IRemoteDataReceiver for location loading, login
 * and sync. It is registered on the EventBus only between onResume and onPause, so SabtTapped
 * events posted while it is paused are not received.
 */
public class ProfileDemographic extends Fragment implements
        DatePickerDialog.OnDateSetListener,
        IRemoteDataReceiver {

    /**
     * Inflated in onCreateView, and used by every listener to reach the form views.
     */
    View rootView;
    /**
     * A new instance is created on each onResume and saved in onPause, so it is null before the
     * first onResume. The province listener returns early while it is null.
     */
    Iran iran;

    /**
     * Backs the province spinner. Index 0 is always the "استان" placeholder, so the real provinces
     * start at position 1.
     */
    ArrayList<Location> provinces;
    ArrayAdapter provinceAdapter;
    Spinner provinceSpinner;

    /**
     * Backs the city spinner. Index 0 is the "شهر" placeholder, followed only by the cities whose
     * pid matches the selected province.
     */
    ArrayList<Location> cities;
    ArrayAdapter cityAdapter;
    Spinner citySpinner;

    /**
     * Volatile because it is assigned on an AsyncTask thread but read on the UI thread by the
     * birthday touch listener. It stays null until that background work finishes.
     */
    volatile DatePickerDialog datePickerDialog;
    /**
     * Stays null until the user picks a date in this session. A null value means the birthday is
     * left out of the save and of the local update.
     */
    PersianCalendar mSelectedDate;

    /**
     * Set to null when the placeholder or "-" entry is selected. On save, a null value with an
     * existing provinceId is sent as a removal.
     */
    Location selectedProvince;
    Location selectedCity;
    /**
     * Set when a save is built and read when that save succeeds, so an UnverifiedEvent is posted
     * only for a phone number that actually changed.
     */
    boolean phoneHasChanged = false;


    /**
     * Stays null until the change-password button is first tapped. OnSuccess uses whether it is
     * showing to tell a password sync apart from a profile sync.
     */
    Dialog changePasswordDialog;

    /**
     * Returns the fragment with an empty arguments bundle. No state is passed in.
     */
    public static ProfileDemographic newInstance() {

        Bundle args = new Bundle();

        ProfileDemographic fragment = new ProfileDemographic();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_profile_demographic, container, false);

        return rootView;
    }

    /**
     * Reads ThisUser.getInstance().user throughout, so a user must already be loaded when the view
     * is created. Each text field gets a focus listener that swaps its icon between the dark-grey
     * and grey drawables.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        ((IScreenTracker) getActivity().getApplication()).trackFragment("profileDemographic");

        ((AppCompatEditText) rootView.findViewById(R.id.nameEditText)).setText(ThisUser.getInstance().user.firstName);
        ((AppCompatEditText) rootView.findViewById(R.id.nameEditText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus)
                    ((ImageView) rootView.findViewById(R.id.nameImage)).setImageResource(R.drawable.ic_account_box_darkgrey_24dp);
                else
                    ((ImageView) rootView.findViewById(R.id.nameImage)).setImageResource(R.drawable.ic_account_box_grey_24dp);
            }
        });


        ((AppCompatEditText) rootView.findViewById(R.id.surnameEditText)).setText(ThisUser.getInstance().user.lastName);
        ((AppCompatEditText) rootView.findViewById(R.id.surnameEditText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus)
                    ((ImageView) rootView.findViewById(R.id.surnameImage)).setImageResource(R.drawable.ic_account_box_darkgrey_24dp);
                else
                    ((ImageView) rootView.findViewById(R.id.surnameImage)).setImageResource(R.drawable.ic_account_box_grey_24dp);
            }
        });

        // the birthday is picked from a dialog, not typed
        ((AppCompatEditText) rootView.findViewById(R.id.birthdayEditText)).setInputType(InputType.TYPE_NULL);
                // The birthday field ignores typing. Lifting a finger on it opens the picker,
                // provided the background task has already built the picker.
                rootView.findViewById(R.id.birthdayEditText).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && datePickerDialog != null) {
                    datePickerDialog.show(getActivity().getFragmentManager(), "tag1");
                }
                // Returning false lets the touch go on to the field's normal handling, so it still
                // takes focus and its icon turns dark.
                return false;
            }
        });

        // Only a stored non-empty birthday is shown. Otherwise the field keeps its layout default.
        if (!TextUtils.isEmpty(ThisUser.getInstance().user.birthday))
            ((AppCompatEditText) rootView.findViewById(R.id.birthdayEditText)).setText(ThisUser.getInstance().user.getBirthday().toMadarshoString());

        ((AppCompatEditText) rootView.findViewById(R.id.birthdayEditText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus)
                    ((ImageView) rootView.findViewById(R.id.birthdayImage)).setImageResource(R.drawable.ic_today_darkgrey_24dp);
                else
                    ((ImageView) rootView.findViewById(R.id.birthdayImage)).setImageResource(R.drawable.ic_today_grey_24dp);
            }
        });
        // Builds the picker off the UI thread. A tap that arrives before this finishes is ignored
        // by the null check in the touch listener.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // latest selectable birthday: 17 years before today
                PersianCalendar date2 = TodayHelper.getToday().addPersianDateToClone(Calendar.YEAR, -17);

                // With no stored birthday, the picker opens on the date 17 years ago. Otherwise it
                // opens on the stored birthday.
                if (TextUtils.isEmpty(ThisUser.getInstance().user.birthday)) {


                    datePickerDialog = DatePickerDialog.newInstance(
                            ProfileDemographic.this,
                            date2.getPersianYear(),
                            date2.getPersianMonth(),
                            date2.getPersianDay(),
                            "روز تولد شما"
                    );
                    // The selectable range is anchored at the 17-years-ago date and given a span
                    // of -365 * 30 = -10950 days, so the bounds come from that date and not from
                    // today.
                    datePickerDialog.setSelectableDays(PregnancyHelper.getSelectableDays(date2.getPersianYear(), date2.getPersianMonth(), date2.getPersianDay(), -365 * 30));

                } else {

                    // The picker starts on the user's birthday, but the range below is still
                    // anchored at date2, as in the other branch.
                    PersianCalendar madarshoTolid = ThisUser.getInstance().user.getBirthday();


                    datePickerDialog = DatePickerDialog.newInstance(
                            ProfileDemographic.this,
                            madarshoTolid.getPersianYear(),
                            madarshoTolid.getPersianMonth(),
                            madarshoTolid.getPersianDay(),
                            "روز تولد شما"
                    );

                    datePickerDialog.setSelectableDays(PregnancyHelper.getSelectableDays(date2.getPersianYear(), date2.getPersianMonth(), date2.getPersianDay(), -365 * 30));
                }


                // Moving focus to focusableLayout when the picker closes takes focus off the
                // birthday field, so its icon goes back to grey.
                datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        rootView.findViewById(R.id.focusableLayout).requestFocus();
                    }
                });
            }
        });

        // An empty or null stored phone leaves the field as inflated.
        if (!TextUtils.isEmpty(ThisUser.getInstance().user.phone))
            ((AppCompatEditText) rootView.findViewById(R.id.phoneEditText)).setText(ThisUser.getInstance().user.phone);

        ((AppCompatEditText) rootView.findViewById(R.id.phoneEditText)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus)
                    ((ImageView) rootView.findViewById(R.id.phoneImage)).setImageResource(R.drawable.ic_phone_android_darkgrey_24dp);
                else
                    ((ImageView) rootView.findViewById(R.id.phoneImage)).setImageResource(R.drawable.ic_phone_android_grey_24dp);
            }
        });

        provinceSpinner = (Spinner) rootView.findViewById(R.id.provinceSpinner);
        citySpinner = (Spinner) rootView.findViewById(R.id.citySpinner);

        // Reads the chosen name from the row view and matches it against iran.provinces by name,
        // not by position. A match makes the city spinner visible but transparent and starts
        // loading that province's cities.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The view can be null, for example when the spinner reports a selection before
                // any row is laid out. The name cannot be read then, so nothing changes.
                if (view == null)
                    return;

                if (iran == null) {
                    return;
                }
                TextView mTextView = (TextView) view.findViewById(R.id.textView);
                mTextView.setMaxLines(1);
                String mstr = mTextView.getText().toString();

                // Both the "-" entry and the "استان" placeholder count as no province. The city
                // spinner is hidden, which also sends the next Iran result in OnSuccess to the
                // province branch.
                if (mstr.equals("-") || mstr.equals("استان")) {
                    selectedProvince = null;
                    citySpinner.setVisibility(View.INVISIBLE);
                    return;
                }


                for (Location province : iran.provinces) {
                    if (province.name.equals(mstr)) {
                        selectedProvince = province;
                        citySpinner.setVisibility(View.VISIBLE);
                        citySpinner.setAlpha(0);

                        // The result arrives in OnSuccess as an Iran. Because the city spinner is
                        // visible at that point, OnSuccess fills the cities rather than reloading
                        // the provinces.
                        iran.getCities(getContext(), ProfileDemographic.this, province.id);
                        break;
                    }
                }

                // When the adapter's removeDash() reports true, the selection index is moved down
                // by one.
                if (((LocationAdapter) provinceAdapter).removeDash()) {
                    provinceSpinner.setSelection(provinceSpinner.getSelectedItemPosition() - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Like the province listener, this matches by name, but it also requires the city's pid to
        // equal the selected province's id, since the same city name can occur in more than one
        // province.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (view == null)
                    return;

                TextView mTextView = (TextView) view.findViewById(R.id.textView);
                // A row without a textView child cannot supply a name, so the selection is
                // ignored.
                if (mTextView == null)
                    return;

                String mstr = mTextView.getText().toString();

                // The placeholder or "-" clears the city, which is then sent as a removal on save
                // if the user had one.
                if (mstr.equals("-") || mstr.equals("شهر")) {
                    selectedCity = null;
                    return;
                }


                // The loop has no break, so with duplicate names in one province the last match
                // wins.
                for (Location city : iran.cities) {
                    if (city.name.equals(mstr) && city.pid != null && city.pid.equals(selectedProvince.id)) {
                        selectedCity = city;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        rootView.findViewById(R.id.changePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the dialog at a fixed pixel size. The x offset is half the leftover
                // screen width, which centres it horizontally: on a 1080 px wide display with an
                // 800 px dialog, the offset is (1080 - 800) / 2 = 140.
                changePasswordDialog = DialogMaker.createDialogActual(getActivity(),
                        1,
                        null,
                        R.layout.change_password_dialog,
                        Gravity.CENTER,
                        (DisplayManager.displayWidth(getActivity()) - (int) getResources().getDimension(R.dimen.changepasswordwidth)) / 2,
                        0,
                        false,
                        (int) getResources().getDimension(R.dimen.changepasswordwidth), (int) getResources().getDimension(R.dimen.changepasswordheight)
                );

                ((TextInputLayout) changePasswordDialog.findViewById(R.id.oldPasswordInputLayout)).setTypeface(TypefaceFactory.getMobileNormalTypeface(getContext()));
                ((TextInputLayout) changePasswordDialog.findViewById(R.id.newPasswordInputLayout)).setTypeface(TypefaceFactory.getMobileNormalTypeface(getContext()));

                // The OK button background follows the app's two themes, green while pregnant and
                // purple otherwise.
                if (ThisUser.getInstance().isPregnant())
                    changePasswordDialog.findViewById(R.id.ok).setBackgroundResource(R.drawable.roundedgebuttongreen5);
                else
                    changePasswordDialog.findViewById(R.id.ok).setBackgroundResource(R.drawable.roundedgebuttonpurple);

                final EditText oldPassword = (EditText) changePasswordDialog.findViewById(R.id.oldPasswordEditText);
                final EditText newPassword = (EditText) changePasswordDialog.findViewById(R.id.newPasswordEditText);

                oldPassword.setGravity(Gravity.START);
                newPassword.setGravity(Gravity.START);

                final TextView errorTextView = (TextView) changePasswordDialog.findViewById(R.id.newPasswordErrorText);
                final TextView okTextView = (TextView) changePasswordDialog.findViewById(R.id.okText);


                // The dialog is shown before its buttons get listeners. This works because the
                // listeners are attached to views that already exist in the dialog.
                changePasswordDialog.show();


                changePasswordDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A visible progress bar marks a request in flight, so repeated taps do
                        // not start a second login.
                        if (changePasswordDialog.findViewById(R.id.progress).getVisibility() == View.VISIBLE)
                            return;

                        // An empty old password wobbles the button and shows a toast. The new
                        // password is not checked in that case.
                        if (oldPassword.getText().toString().length() == 0) {
                            YoYo.with(Techniques.Wobble).playOn(v);
                            Toaster.Toast("لطفا کلمه عبور فعلی خود را وارد نمایید", getContext(), true);
                            return;
                        }

                        String copy = newPassword.getText().toString();

                        // passwordValidity returns "" for an acceptable password, so an empty
                        // error text is the signal to go on. For example, "abc12" has 5 characters
                        // and sets the length message instead.
                        errorTextView.setText(passwordValidity(copy));


                        // Hides the keyboard, blanks the OK label and shows the progress bar.
                        // OnSuccess or OnFailure restores the label and hides the bar.
                        if (errorTextView.getText().length() == 0) {
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            okTextView.setTextColor(Color.TRANSPARENT);
                            changePasswordDialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                            // the old password is checked by logging in again before the change is sent
                            String username = ThisUser.getInstance().user.mail;
                            // The login name is the phone when one is stored, and the mail address
                            // otherwise.
                            if (!TextUtils.isEmpty(ThisUser.getInstance().user.phone))
                                username = ThisUser.getInstance().user.phone;
                            // A success comes back as a LoginResponse, which OnSuccess answers by
                            // syncing the new password. A msg containing "login failed" is
                            // reported by OnFailure as a wrong current password.
                            SecurityService.getInstance().MadarshoLogin(getContext(), ProfileDemographic.this, username, oldPassword.getText().toString());
                        } else {
                            YoYo.with(Techniques.Wobble).playOn(v);
                        }
                    }
                });

                changePasswordDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changePasswordDialog.dismiss();
                    }
                });


                // Holding the eye shows the old password in plain text by removing the masking
                // transformation. Lifting the finger puts a new PasswordTransformationMethod back.
                changePasswordDialog.findViewById(R.id.oldPasswordEye).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((EditText) changePasswordDialog.findViewById(R.id.oldPasswordEditText)).setTransformationMethod(null);
                                return true;
                            case MotionEvent.ACTION_UP:
                                ((EditText) changePasswordDialog.findViewById(R.id.oldPasswordEditText)).setTransformationMethod(new PasswordTransformationMethod());
                                return true;
                        }
                        // Every event, including moves and cancels, is consumed, so the eye view
                        // never passes touches on.
                        return true;
                    }
                });
                changePasswordDialog.findViewById(R.id.newPasswordEye).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((EditText) changePasswordDialog.findViewById(R.id.newPasswordEditText)).setTransformationMethod(null);
                                return true;
                            case MotionEvent.ACTION_UP:
                                ((EditText) changePasswordDialog.findViewById(R.id.newPasswordEditText)).setTransformationMethod(new PasswordTransformationMethod());
                                return true;
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Called by the picker with the chosen Persian date. The date is kept in mSelectedDate so a
     * later save sends it, and the field shows its display form.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // A new calendar is built on each pick, so only the latest choice is kept.
        mSelectedDate = new PersianCalendar();
        mSelectedDate.setPersianDate(year, monthOfYear, dayOfMonth);
        String mText = mSelectedDate.toMadarshoString();

        ((EditText) rootView.findViewById(R.id.birthdayEditText)).setText(mText);
    }

    /**
     * Undoes onResume. It unregisters from the EventBus, hides the keyboard, stores the location
     * data and logs the exit.
     */
    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Saves the instance created in onResume, which has been filled by the delayed load by
        // this point.
        iran.saveToSp(getContext());

        FirebaseLogger.ExitedArea(getContext(), this.getClass().getSimpleName());
    }

    /**
     * A fresh Iran is created on every resume, and its load is delayed 150 ms. The Iran result
     * then arrives in OnSuccess while the city spinner is still hidden, which fills the provinces.
     */
    @Override
    public void onResume() {
        super.onResume();

        iran = new Iran();

        // The delayed runnable calls getContext() when it runs, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                iran.loadFromSp(getContext(), ProfileDemographic.this);
            }
        }, 150);

        // Registered only while resumed, so SabtTapped is handled only when this fragment is on
        // screen.
        EventBus.getDefault().register(this);

        FirebaseLogger.EnteredArea(getContext(), this.getClass().getSimpleName());
    }

    /**
     * Always false for this receiver.
     */
    @Override
    public boolean isIrrelevant() {
        return false;
    }

    /**
     * The save request is shared across the profile pages. This one acts only when the profile
     * view pager is on page 1.
     */
    @Subscribe
    public void onEvent(SabtTapped e) {

        // The UserChange carries the new values in added and the values to clear in removed. Text
        // fields are always sent, and the other fields only when they hold a value.
        if (ProfileFragment.getViewPagerPosition() == 1) {
            UserChange userChange = new UserChange(getContext());
            userChange.added = new User(getContext());
            userChange.added.firstName = ((AppCompatEditText) rootView.findViewById(R.id.nameEditText)).getText().toString();
            userChange.added.lastName = ((AppCompatEditText) rootView.findViewById(R.id.surnameEditText)).getText().toString();
            userChange.added.phone = ((AppCompatEditText) rootView.findViewById(R.id.phoneEditText)).getText().toString();

            // A phone equal to the stored one is nulled out so it is not sent. Anything else,
            // including any phone when none was stored, counts as changed.
            if (ThisUser.getInstance().user.phone != null && ThisUser.getInstance().user.phone.equals(userChange.added.phone)) {
                // not changed
                phoneHasChanged = false;
                userChange.added.phone = null;
            } else {
                // changed
                phoneHasChanged = true;
            }

            // Without a date picked in this session, no birthday is sent, and the stored one is
            // kept.
            if (mSelectedDate != null)
                userChange.added.birthday = mSelectedDate.toString();

            // A null city with a stored cityId means the user cleared it, so that id goes into
            // removed. The removed user is created only when first needed, and is shared with the
            // province step below.
            if (selectedCity != null)
                userChange.added.cityId = selectedCity.id;
            else if (ThisUser.getInstance().user.cityId != null) {
                // it was an actual removal
                if (userChange.removed == null) {
                    userChange.removed = new User(getContext());
                }
                userChange.removed.cityId = ThisUser.getInstance().user.cityId;
            }

            // Same rule as for the city: pick or keep means added, and a cleared stored province
            // means removed.
            if (selectedProvince != null)
                userChange.added.provinceId = selectedProvince.id;
            else if (ThisUser.getInstance().user.provinceId != null) {
                // it was an actual removal
                if (userChange.removed == null) {
                    userChange.removed = new User(getContext());
                }
                userChange.removed.provinceId = ThisUser.getInstance().user.provinceId;
            }

            // The outcome comes back to OnSuccess as a UserChange, or to OnFailure.
            Sinker.sync(getContext(), userChange, this);
        }
    }

    /**
     * Handles three results: a UserChange from a sync, a LoginResponse from the old-password
     * check, and an Iran from a location load. It drops the result if the fragment has no
     * activity, and otherwise handles it on the UI thread.
     */
    @Override
    public void OnSuccess(final Object data) {
        // After the fragment is detached there is no activity to post to or views to update, so
        // the result is dropped.
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (data instanceof UserChange) {
                    new ActionView(ActionEnum.ChangeProfileDemographic, null, null).Log();

                    // An open password dialog means this UserChange was the password sync.
                    // Otherwise it was a profile save.
                    if (changePasswordDialog != null && changePasswordDialog.isShowing()) {

                        Toaster.Toast("کلمه عبور تغییر کرد", getContext(), true);
                        // The new password is read back from the dialog field and saved locally,
                        // so ThisUser matches the server.
                        ThisUser.getInstance().user.pass = ((EditText) changePasswordDialog.findViewById(R.id.newPasswordEditText)).getText().toString();
                        ThisUser.save(getContext());
                        changePasswordDialog.findViewById(R.id.progress).setVisibility(View.GONE);
                        ((TextView) changePasswordDialog.findViewById(R.id.okText)).setTextColor(Color.WHITE);

                        // Keeps the success state on screen for 1800 ms before closing the dialog.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                changePasswordDialog.dismiss();
                            }
                        }, 1800);


                    } else {
                        // Copies the saved values into ThisUser from the same sources used to
                        // build the change. The birthday, city and province are updated only when
                        // set, so a cleared city or province stays in ThisUser.
                        ThisUser.getInstance().user.firstName = ((AppCompatEditText) rootView.findViewById(R.id.nameEditText)).getText().toString();
                        ThisUser.getInstance().user.lastName = ((AppCompatEditText) rootView.findViewById(R.id.surnameEditText)).getText().toString();
                        ThisUser.getInstance().user.phone = ((AppCompatEditText) rootView.findViewById(R.id.phoneEditText)).getText().toString();
                        if (mSelectedDate != null) {
                            ThisUser.getInstance().user.birthday = mSelectedDate.toString();
                        }
                        if (selectedCity != null)
                            ThisUser.getInstance().user.cityId = selectedCity.id;
                        if (selectedProvince != null)
                            ThisUser.getInstance().user.provinceId = selectedProvince.id;
                        Toaster.Toast("ثبت شد", getContext(), true);

                        String mphone = ((AppCompatEditText) rootView.findViewById(R.id.phoneEditText)).getText().toString();
                        // An UnverifiedEvent is posted only once per changed phone, and only if
                        // the new phone is not empty, since the flag is reset here.
                        if (phoneHasChanged && !TextUtils.isEmpty(mphone)) {
                            phoneHasChanged = false;
                            EventBus.getDefault().post(new UnverifiedEvent());
                        }
                        EventBus.getDefault().post(new SabtedEvent());
                    }
                } else if (data instanceof LoginResponse) {
                    // old password accepted, now send the new one
                    UserChange userChange = new UserChange(getContext());
                    // Only the pass field is set on this change, so the sync carries just the new
                    // password.
                    userChange.added = new User(getContext());

                    // Reads the new password again from the still-open dialog instead of the value
                    // that was validated earlier.
                    userChange.added.pass = ((EditText) changePasswordDialog.findViewById(R.id.newPasswordEditText)).getText().toString();

                    Sinker.sync(getContext(), userChange, ProfileDemographic.this);

                } else {

                    if (data instanceof Iran) {

                        // The city spinner is visible only after a province was picked, so
                        // visibility decides whether this Iran result holds cities or the province
                        // list.
                        if (citySpinner.getVisibility() == View.VISIBLE) {

                            citySpinner.animate().alpha(1);

                            // Counts the position of the user's city in the filtered list. It
                            // starts at 0 because position 0 is the placeholder.
                            int selectedDefaultItemIndex = 0;

                            if (cities == null)
                                cities = new ArrayList<>();
                            else
                                cities.clear();

                            // The placeholder goes first, so a newly filled list starts with no
                            // city chosen.
                            cities.add(new Location(-1, "شهر"));
                            if (iran.cities != null)
                                for (Location city : iran.cities) {
                                    // Keeps only the cities of the selected province, in the order
                                    // iran.cities holds them.
                                    if (city.pid.equals(selectedProvince.id))
                                        cities.add(city);
                                }
                            cityAdapter = new LocationAdapter(getActivity(), android.R.id.text1, cities);

                            citySpinner.setAdapter(cityAdapter);
                            citySpinner.animate().alpha(1);

                            // With no stored city, or no city data, the spinner stays on the
                            // placeholder.
                            if (ThisUser.getInstance().user.cityId == null || iran.cities == null)
                                return;

                            boolean cityFound = false;
                            // Only cities with the selected province's pid are counted, matching
                            // the filter above, so the count equals the spinner position. For
                            // example, if the user's city is the second such city, the index
                            // becomes 2, which is the slot after the placeholder and the first
                            // city.
                            for (Location place : iran.cities) {
                                if (place.pid == selectedProvince.id) {
                                    selectedDefaultItemIndex++;
                                    if (place.id == ThisUser.getInstance().user.cityId) {
                                        cityFound = true;
                                        break;
                                    }
                                }
                            }
                            // The selection is left on the placeholder unless the loop found the
                            // user's city.
                            if (cityFound)
                                citySpinner.setSelection(selectedDefaultItemIndex, true);
                        } else {
                            // This path is for the province list. The spinner is made visible and
                            // faded in over 200 ms.
                            int currentIndex = 0;
                            rootView.findViewById(R.id.provinceSpinner).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.provinceSpinner).animate().alpha(1).setDuration(200);

                            if (provinces == null) {
                                provinces = new ArrayList<>();
                            } else {
                                provinces.clear();
                            }
                            // The placeholder sits at position 0, ahead of all provinces.
                            provinces.add(new Location(-1, "استان"));
                            if (iran.provinces != null)
                                provinces.addAll(iran.provinces);
                            provinceAdapter = new LocationAdapter(getActivity(), android.R.id.text1, provinces);
                            ((LocationAdapter) provinceAdapter).setDropDownViewResource(R.layout.location_spinner);

                            provinceSpinner.setAdapter(provinceAdapter);

                            // With no stored province, or no province data, the spinner stays on
                            // the placeholder, and no city load is started.
                            if (ThisUser.getInstance().user.provinceId == null || iran.provinces == null)
                                return;

                            // The index is incremented before the compare, so it lines up with the
                            // spinner positions that are shifted by the placeholder. For example,
                            // if the user's province is the third entry in iran.provinces,
                            // currentIndex ends at 3.
                            for (Location place : iran.provinces) {
                                currentIndex++;
                                if (place.id == ThisUser.getInstance().user.provinceId) {
                                    break;
                                }
                            }
                            // Setting the selection fires the province listener, which in turn
                            // loads that province's cities.
                            provinceSpinner.setSelection(currentIndex, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * A msg containing "login failed" is taken as a wrong old password, and any other UserChange
     * failure as a save error. In every case a failed SabtedEvent is posted so the save control
     * can reset.
     */
    @Override
    public void OnFailure(Object object, String msg) {

        // Restores the OK label and hides the progress bar, so the user can try again with another
        // current password.
        if (msg != null && msg.contains("login failed")) {
            Toaster.Toast("کلمه عبور فعلی نادرست است", getContext(), true);
            changePasswordDialog.findViewById(R.id.progress).setVisibility(View.GONE);
            ((TextView) changePasswordDialog.findViewById(R.id.okText)).setTextColor(Color.WHITE);
        } else if (object instanceof UserChange) {
            Toaster.Toast("خطا در ثبت اطلاعات", getContext(), true);
        }
        // Clears the in-flight state of an open password dialog for any failure, so its OK button
        // works again.
        if (changePasswordDialog != null && changePasswordDialog.isShowing()) {
            changePasswordDialog.findViewById(R.id.progress).setVisibility(View.GONE);
            ((TextView) changePasswordDialog.findViewById(R.id.okText)).setTextColor(Color.WHITE);
        }
        // The false argument marks the save as failed for subscribers.
        EventBus.getDefault().post(new SabtedEvent(false));
    }

    /**
     * Returns an error message for an empty or shorter-than-6-character new password. Six
     * characters or more pass.
     */
    private static String passwordValidity(String copy) {
        if (TextUtils.isEmpty(copy))
            return "لطفا کلمه عبور جدید را وارد کنید";
        else if (copy.length() < 6)
            return "کلمه عبور باید شش کاراکتر یا بیشتر باشد";
        // The empty string means valid. The caller checks for it by the length of the error text.
        return "";
    }
}
