/*
 * Asks a user trying to conceive for her last period date and a checkbox choice, and hands both to
 * the RegisterSecondLevel host in onPause. onCreateView sets the default date, attaches the
 * date-button and checkbox listeners and tracks the screen. onDateSet writes the picked date into
 * selectedDate.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Activities.RegisterSecondLevel;
import android.padidar.madarsho.CustomComponents.MyCalendarView.date.DatePickerDialog;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.PregnancyHelper;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.ViewModels.ParcleableUser;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class RegisterTtcLmpFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    View rootView;
    DatePickerDialog datePickerDialog;
    /**
     * Shown in dateText and changed in place by onDateSet.
     */
    PersianCalendar selectedDate;
    /**
     * Stays -1 until the checkbox is toggled; checked gives 2 and unchecked gives 3. If the box is
     * never toggled, onPause passes -1.
     */
    int selectedStatus = -1;

    public static RegisterTtcLmpFragment newInstance(ParcleableUser user) {
        RegisterTtcLmpFragment fragmentLmp = new RegisterTtcLmpFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        fragmentLmp.setArguments(args);
        return fragmentLmp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_register_ttc_lmp, container, false);

        Introduce();
        Assign();
        ((IScreenTracker) getActivity().getApplication()).trackFragment("registerTtcLmp");

        return rootView;
    }

    private void Introduce() {
        // The default date is derived from today through addPersianDateToClone; the picker below
        // opens on today, not on this date.
        selectedDate = TodayHelper.getToday().addPersianDateToClone(0, 6);
        ((TextView) rootView.findViewById(R.id.dateText)).setText(selectedDate.toMadarshoString());
    }

    private void Assign() {
        rootView.findViewById(R.id.enterDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PersianCalendar newDate = TodayHelper.getToday();
                // The dialog is built once and reused, so its start date and selectable range are
                // fixed at the first tap.
                if (datePickerDialog == null) {
                    datePickerDialog = DatePickerDialog.newInstance(
                            RegisterTtcLmpFragment.this,
                            newDate.getPersianYear(),
                            newDate.getPersianMonth(),
                            newDate.getPersianDay(),
                            "تاریخ آخرین قاعدگی"
                    );
                    // The selectable span is the negated cycle length read from the "user"
                    // argument, counted from today.
                    datePickerDialog.setSelectableDays(PregnancyHelper.getSelectableDays(
                            newDate.getPersianYear(),
                            newDate.getPersianMonth(),
                            newDate.getPersianDay(),
                            -(((ParcleableUser)getArguments().getParcelable("user")).cycle)
                    ));
                }
                // Nothing is shown when a "tag1" dialog is already present.
                if (getActivity().getFragmentManager().findFragmentByTag("tag1") == null)
                    datePickerDialog.show(getActivity().getFragmentManager(), "tag1");
            }
        });


        ((CheckBox) rootView.findViewById(R.id.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedStatus = 2;
                } else {
                    selectedStatus = 3;
                }
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Overwrites selectedDate's fields instead of replacing the object.
        selectedDate.setPersianDate(year, monthOfYear, dayOfMonth);
        ((TextView) rootView.findViewById(R.id.dateText)).setText(selectedDate.toMadarshoString());
    }

    /**
     * The cast assumes the host is RegisterSecondLevel; both values are pushed again each time the
     * fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((RegisterSecondLevel)getActivity()).setStatus(selectedStatus);
        ((RegisterSecondLevel)getActivity()).setLastPeriod(selectedDate);
    }
}
