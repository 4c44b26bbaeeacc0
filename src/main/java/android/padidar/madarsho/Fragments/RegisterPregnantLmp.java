/*
 * Collects the last menstrual period for a pregnant user, either directly or through the due date,
 * where the due date is the last period plus totalPregnancyDays from the app constants. The user
 * comes from the "user" parcel argument. 500 ms after the view is created, SetLmp fills in a
 * default, shows the due date and wires two date-picker buttons. onDateSet converts whichever date
 * was picked, using isDueDate to know which button opened the dialog, and onPause hands
 * selectedLastPeriod to the hosting RegisterSecondLevel activity.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Activities.RegisterSecondLevel;
import android.padidar.madarsho.CustomComponents.MyCalendarView.date.DatePickerDialog;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Utility.PregnancyHelper;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.ViewModels.ParcleableUser;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Calendar;

public class RegisterPregnantLmp extends Fragment implements DatePickerDialog.OnDateSetListener {

    View rootView;
    User user;
    /**
     * After SetLmp and after each onDateSet this holds the last period; the due date exists only
     * as the displayed text.
     */
    PersianCalendar selectedLastPeriod;
    /**
     * Set by the button that opens the dialog and read in onDateSet to decide how to treat the
     * picked date.
     */
    boolean isDueDate;

    public static RegisterPregnantLmp newInstance(ParcleableUser pUser) {
        RegisterPregnantLmp fragmentLmp = new RegisterPregnantLmp();
        Bundle args = new Bundle();
        args.putParcelable("user", pUser);
        fragmentLmp.setArguments(args);
        return fragmentLmp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_register_pregnant_lmp, container, false);
        user = User.getUserFromParcelable(getContext(), (ParcleableUser) getArguments().getParcelable("user"));
        // Setup is delayed; isAdded keeps it from running after the fragment is removed, since
        // SetLmp uses getActivity and getContext.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    SetLmp();
            }
        }, 500);
        return rootView;
    }

    private void SetLmp() {
        ((IScreenTracker) getActivity().getApplication()).trackFragment("registerPregnantLmp");
        // Without a stored last period, the default is today minus totalPregnancyDays, so the due
        // date shown is today.
        if (user.getLastPeriod() == null) {
            selectedLastPeriod = TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, - (ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays));
            user.lastPeriod = selectedLastPeriod.toString();
            user.periods = new HashSet<>();
            user.periods.add(selectedLastPeriod.toString());
            ((TextView) rootView.findViewById(R.id.getDueDateText)).setText(TodayHelper.getToday().toMadarshoString());
        } else {
            // 6 is the value of Calendar.DAY_OF_YEAR, so this adds totalPregnancyDays to the
            // stored last period; the result briefly holds the due date for display.
            selectedLastPeriod = user.getLastPeriod().addPersianDateToClone(6 ,ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays);
            // Subtracting the same count goes back to the last period date, which replaces
            // user.lastPeriod and becomes the only entry in user.periods.
            PersianCalendar lmp = selectedLastPeriod.addPersianDateToClone(Calendar.DAY_OF_YEAR, - (ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays));
            user.lastPeriod = lmp.toString();
            user.periods = new HashSet<>();
            user.periods.add(lmp.toString());
            ((TextView) rootView.findViewById(R.id.getDueDateText)).setText(selectedLastPeriod.toMadarshoString());
            // Reset to the last period once the due date text has been set.
            selectedLastPeriod = lmp;
        }
        rootView.findViewById(R.id.getDueDate).animate().alpha(1f);
        rootView.findViewById(R.id.getDueDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDueDate = true;
                DatePickerDialog datePickerDialog;
                // The dialog opens on today when there is no stored last period; otherwise it
                // opens on the stored last period plus totalPregnancyDays.
                if (user.getLastPeriod() == null) {
                    datePickerDialog = DatePickerDialog.newInstance(
                            RegisterPregnantLmp.this,
                            TodayHelper.getToday().getPersianYear(),
                            TodayHelper.getToday().getPersianMonth(),
                            TodayHelper.getToday().getPersianDay(),
                            "تاریخ تخمینی زایمان"
                    );
                } else {
                    PersianCalendar newDate = user.getLastPeriod().addPersianDateToClone(Calendar.DAY_OF_YEAR, ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays);
                    datePickerDialog = DatePickerDialog.newInstance(
                            RegisterPregnantLmp.this,
                            newDate.getPersianYear(),
                            newDate.getPersianMonth(),
                            newDate.getPersianDay(),
                            "تاریخ تخمینی زایمان"
                    );
                }
                // The selectable range starts today with a span of totalPregnancyDays - 28; the
                // last-period dialog below uses the same span negated, counted from 28 days ago.
                datePickerDialog.setSelectableDays(PregnancyHelper.getSelectableDays(
                                TodayHelper.getToday().getPersianYear(),
                                TodayHelper.getToday().getPersianMonth(),
                                TodayHelper.getToday().getPersianDay(),
                        ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays - 28)
                );
                // The "tag1" lookup keeps a second dialog from opening while one is already shown.
                if (getActivity().getFragmentManager().findFragmentByTag("tag1") == null)
                    datePickerDialog.show(getActivity().getFragmentManager(), "tag1");
            }
        });
        rootView.findViewById(R.id.getLmp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDueDate = false;
                // The last-period dialog opens 28 days before today.
                PersianCalendar lastPeriod = TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, - 28);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        RegisterPregnantLmp.this,
                        lastPeriod.getPersianYear(),
                        lastPeriod.getPersianMonth(),
                        lastPeriod.getPersianDay(),
                        "آخرین تاریخ قاعدگی"
                        );
                datePickerDialog.setSelectableDays(
                        PregnancyHelper.getSelectableDays(
                                lastPeriod.getPersianYear(),
                                lastPeriod.getPersianMonth(),
                                lastPeriod.getPersianDay(),
                                -ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays + 28
                        ));
                if (getActivity().getFragmentManager().findFragmentByTag("tag1") == null)
                    datePickerDialog.show(getActivity().getFragmentManager(), "tag1");
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        PersianCalendar newCal = new PersianCalendar();
        newCal.setPersianDate(year, monthOfYear, dayOfMonth);
        // A picked due date becomes a last period by subtracting totalPregnancyDays; a picked last
        // period is shown as its due date by adding it. Either way the text shows the due date.
        // Only selectedLastPeriod changes here; user does not.
        if (isDueDate) {
            selectedLastPeriod = newCal.addPersianDateToClone(Calendar.DAY_OF_YEAR, - ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays);
            ((TextView) rootView.findViewById(R.id.getDueDateText)).setText(newCal.toMadarshoString());
        } else {
            selectedLastPeriod = newCal;
            ((TextView) rootView.findViewById(R.id.getDueDateText)).setText(
                    selectedLastPeriod
                            .addPersianDateToClone(Calendar.DAY_OF_YEAR, ApplicationData.getInstance().getConstants(getContext()).totalPregnancyDays)
                            .toMadarshoString()
            );
        }
    }

    /**
     * Passes the choice to the activity on leaving. selectedLastPeriod is still null if the
     * fragment pauses before the delayed SetLmp has run. The cast requires the host to be
     * RegisterSecondLevel.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((RegisterSecondLevel)getActivity()).setLastPeriod(selectedLastPeriod);
    }
}
