/*
 * Lets the user set an estimated due date, either directly or by picking a last period date from
 * which the due date is computed, and saves it with status 1 when a SabtTapped event arrives. The
 * two picker buttons set isDueDate so that onDateSet knows how to read the chosen date; both paths
 * leave mDueDate holding a due date and the label showing it. Events are received only between
 * onResume and onPause. Saving goes through Sinker.sync with this fragment as the receiver: a
 * successful UserChange triggers a User fetch, whose success moves on according to the host
 * activity, and any failure posts SabtedEvent(false).
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Activities.FillLmpActivity;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.CustomComponents.MyCalendarView.date.DatePickerDialog;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Events.SabtTapped;
import android.padidar.madarsho.Events.SabtedEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.PregnancyHelper;
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileHealthPregnant extends Fragment implements DatePickerDialog.OnDateSetListener, IRemoteDataReceiver {
    View rootView;
    /**
     * The only date kept; a last period choice is converted into it at once, and it is converted
     * back into a last period when saving. Null means no date has been chosen, which blocks
     * saving.
     */
    PersianCalendar mDueDate;
    /**
     * Set by whichever button opened the dialog, and read in onDateSet to decide whether the
     * picked date is a due date or a last period.
     */
    boolean isDueDate;

    /**
     * Static, so every instance shares it, and each onViewCreated overwrites it with the current
     * user's status.
     */
    static int oldStatus;

    /**
     * Attaches an empty argument bundle; nothing in this fragment reads from it.
     */
    public static ProfileHealthPregnant newInstance() {
        ProfileHealthPregnant fragment = new ProfileHealthPregnant();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_profile_health_pregnant, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("profileHealthPregnant");
        // keep last time old status
        oldStatus = ThisUser.getInstance().user.status;

        // Prefills only for users who are already pregnant; if no due date is stored, today is
        // shown and mDueDate is non-null, so saving would go ahead with today. Otherwise the label
        // shows "?" and mDueDate stays null until a date is picked.
        if (ThisUser.getInstance().isPregnant()) {
            isDueDate = true;
            mDueDate = ThisUser.getInstance().getDueDate(getContext());
            if (mDueDate == null)
                mDueDate = TodayHelper.getToday();

            ((TextView) rootView.findViewById(R.id.getDueDateText)).setText(mDueDate.toMadarshoString());
        } else {
            ((TextView) rootView.findViewById(R.id.getDueDateText)).setText("?");
        }


        rootView.findViewById(R.id.getDueDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDueDate = true;
                DatePickerDialog dpd;
                // The dialog opens on the current due date if there is one, otherwise on today.
                if (mDueDate == null)
                    dpd = DatePickerDialog.newInstance(
                            ProfileHealthPregnant.this,
                            TodayHelper.getToday().getPersianYear(),
                            TodayHelper.getToday().getPersianMonth(),
                            TodayHelper.getToday().getPersianDay(),
                            "تاریخ تخمینی زایمان"
                    );
                else
                    dpd = DatePickerDialog.newInstance(
                            ProfileHealthPregnant.this,
                            mDueDate.getPersianYear(),
                            mDueDate.getPersianMonth(),
                            mDueDate.getPersianDay(),
                            "تاریخ تخمینی زایمان"
                    );
                // The selectable range is anchored at today with totalPregnancyDays - 28 as the
                // span argument; for example, a constant of 280 gives 252.
                dpd.setSelectableDays(PregnancyHelper.getSelectableDays(
                        TodayHelper.getToday().getPersianYear(),
                        TodayHelper.getToday().getPersianMonth(),
                        TodayHelper.getToday().getPersianDay(),
                        ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays - 28
                ));

                // Both pickers show under "tag1" in the activity's fragment manager, so while
                // either dialog is showing, further taps on either button open nothing.
                if (getActivity().getFragmentManager().findFragmentByTag("tag1") == null)
                    dpd.show(getActivity().getFragmentManager(), "tag1");

            }
        });

        rootView.findViewById(R.id.getLmp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDueDate = false;
                // The last period picker opens 28 days before today, which is also the anchor of
                // its range.
                PersianCalendar maxDateToday = TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, -28);

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ProfileHealthPregnant.this,
                        maxDateToday.getPersianYear(),
                        maxDateToday.getPersianMonth(),
                        maxDateToday.getPersianDay(),
                        "آخرین تاریخ قاعدگی"
                );
                // The span argument is the negative of the due date one, for example -252 when the
                // constant is 280, anchored at the date 28 days back.
                dpd.setSelectableDays(PregnancyHelper.getSelectableDays(
                        maxDateToday.getPersianYear(),
                        maxDateToday.getPersianMonth(),
                        maxDateToday.getPersianDay(),
                        -ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays + 28
                ));

                if (getActivity().getFragmentManager().findFragmentByTag("tag1") == null)
                    dpd.show(getActivity().getFragmentManager(), "tag1");
            }
        });


    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (isDueDate) {
            mDueDate = new PersianCalendar();
            mDueDate.setPersianDate(year, monthOfYear, dayOfMonth);
            ((TextView) rootView.findViewById(R.id.getDueDateText)).setText(mDueDate.toMadarshoString());
        } else {
            PersianCalendar selectedLmp = new PersianCalendar();
            selectedLmp.setPersianDate(year, monthOfYear, dayOfMonth);
            // The due date is the last period plus totalPregnancyDays, the inverse of the
            // subtraction in onEvent, so saving writes back the same last period the user picked.
            mDueDate = selectedLmp.addPersianDateToClone(Calendar.DAY_OF_YEAR, ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays);
            ((TextView) rootView.findViewById(R.id.getDueDateText)).setText(mDueDate.toMadarshoString());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Matches the register call in onResume, so a paused instance receives no SabtTapped
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(SabtTapped e) {
        // Acts only while the profile pager is on page 0; on any other page the event is left
        // untouched.
        if (ProfileFragment.getViewPagerPosition() != 0)
            return;

        // Creates the change, and below it the added user, when the event arrives without them, so
        // the fields set afterwards always have a target.
        if (e.userChange == null)
            e.userChange = new UserChange(getContext());

        if (e.userChange.added == null)
            e.userChange.added = new User(getContext());

        // The status is written as 1 whatever it was before.
        e.userChange.added.status = 1;

        // The periods are replaced by a new set that holds only the derived last period.
        e.userChange.added.periods = new HashSet<>();
        if (mDueDate != null) {
            PersianCalendar lastPeriod = mDueDate.addPersianDateToClone(Calendar.DAY_OF_YEAR, -ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays);
            e.userChange.added.lastPeriod = lastPeriod.toString();
            e.userChange.added.periods.add(lastPeriod.toString());
                    /*** log ***/
            if (!e.userChange.added.status.equals(ThisUser.getInstance().user.status))
                MyAppSeeHelper.updatePregnancyStatus(e.userChange.added.status);
            else if (!e.userChange.added.lastPeriod.equals(ThisUser.getInstance().user.lastPeriod))
                MyAppSeeHelper.updateLmp();
            // This fragment is the receiver, so the result arrives in OnSuccess or OnFailure
            // below.
            Sinker.sync(getContext(), e.userChange, this);
        } else {
            // With no date chosen, a toast is shown and SabtedEvent(false) is posted 200 ms later,
            // so listeners learn that nothing was saved.
            Toaster.Toast("لطفا تاریخ تقریبی زایمان را مشخص فرمایید", getContext(), true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new SabtedEvent(false));
                }
            }, 200);
        }

    }

    @Override
    public void OnSuccess(Object response) {
        // The first success, for the UserChange, logs the action and fetches the User with this
        // fragment as the receiver, so OnSuccess runs again with a User.
        if (response instanceof UserChange) {
            ActionView o = new ActionView(ActionEnum.ChangeProfileHealth, null, null);
            o.Log();
            new User(getContext()).Fetch(this, true, getActivity());
        }
        // What follows depends on the host: MainActivity resets its theme, FillLmpActivity shows a
        // toast and calls Logout, and any other activity moves to MainActivity.
        if (response instanceof User) {
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).resetTheme();
            else if (getActivity() instanceof FillLmpActivity) {
                Toaster.Toast("اطلاعات شما ثبت شد", this.getContext(), true);
                SecurityService.getInstance().Logout(getActivity());
            } else
                Navigator.ChangeActivitySlide(getActivity(), MainActivity.class, null, null, true, false, true);
        }
    }

    @Override
    public boolean isIrrelevant() {
        // Always false for this receiver.
        return false;
    }

    @Override
    public void OnFailure(Object request, String errorCode) {
        // The toast appears only when the UserChange sync fails, but SabtedEvent(false) is posted
        // on every failure, including a failed User fetch.
        if (request instanceof UserChange)
            Toaster.Toast("خطا در ثبت اطلاعات", getContext(), true);

        EventBus.getDefault().post(new SabtedEvent(false));
    }
}
