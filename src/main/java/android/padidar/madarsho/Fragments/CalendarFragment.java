/*
 * Hosts a Persian calendar view and a period toggle for the selected day, and talks to the
 * surrounding screen through the default EventBus. Assign wires the views and initialises the
 * calendar 600 ms after creation. For a non-pregnant user it then restores the date kept in
 * PageState. The fragment is registered on the bus only between onResume and onPause, where it
 * also shows and hides the bottom sheet. Each SelectedDateEvent, whether it comes from the bus or
 * from a direct call by the today button or the restore path, toggles the period button, requests
 * the legend for that date and recolours the bottom sheet by the date's cycle situation.
 */
package android.padidar.madarsho.Fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.CustomComponents.MyCalendarView.date.MyCalendarView;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Events.BottomSheetColorEvent;
import android.padidar.madarsho.Events.HideBottomSheetEvent;
import android.padidar.madarsho.Events.LoadLegendFragment;
import android.padidar.madarsho.Events.SelectedDateEvent;
import android.padidar.madarsho.Events.ShowBottomSheetEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.PregnancyHelper;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CalendarFragment extends Fragment {
    View rootView;

    public CalendarFragment() {
    }


    public static CalendarFragment newInstance() {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_calendar, container, false);

        ((IScreenTracker) getActivity().getApplication()).trackFragment("calendar");
        // The screen name depends on whether the user is currently pregnant.
        MyAppSeeHelper.setScreen(ThisUser.getInstance().isPregnant() ? "calendarPregnant" : "calendarTtc");

        Assign();
        return rootView;
    }

    private void Assign() {
        final MyCalendarView myCalendarView = rootView.findViewById(R.id.calendarView);
        // Initialisation is delayed 600 ms and skipped if the fragment is detached by then. The
        // height passed to init is the display height divided by 1.5; a 1920 px display gives
        // 1280.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                myCalendarView.init((float) (DisplayManager.displayHeight(getActivity()) / 1.5));
                if (!ThisUser.getInstance().isPregnant() && PageState.getInstance().ttcSelectedDate != null) {
                    myCalendarView.goToDate(PageState.getInstance().ttcSelectedDate);
                    // onEvent is called directly rather than posted, so the period button and
                    // bottom-sheet colour match the restored date at once.
                    onEvent(new SelectedDateEvent(PageState.getInstance().ttcSelectedDate));
                }
            }
        }, 600);


        ((TextView) rootView.findViewById(R.id.todayTextView)).setText(String.valueOf(TodayHelper.getToday().getPersianDay()));
        // Today jumps the calendar to today and repeats the jump 700 ms later. It then applies
        // today's selection directly and pulses the button to 1.1 scale for 200 ms and back.
        rootView.findViewById(R.id.todayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myCalendarView.goToday();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myCalendarView.goToday();
                    }
                }, 700);
                onEvent(new SelectedDateEvent(TodayHelper.getToday()));

                rootView.findViewById(R.id.todayButton).animate().scaleY(1.1f).scaleX(1.1f).setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Clearing the listener is needed because the animator keeps its listener.
                        // Otherwise the end of this shrink would call onAnimationEnd again and
                        // restart the shrink over and over.
                        rootView.findViewById(R.id.todayButton).animate().scaleY(1.0f).scaleX(1.0f).setDuration(200).setListener(null);

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

            }
        });

        final ImageView calendarBlood = (ImageView) rootView.findViewById(R.id.calendarBlood);
        final View calendarBloodText = rootView.findViewById(R.id.calendarBloodText);

        // Pregnant users never get the period toggle, so no click listeners are set for them.
        if (ThisUser.getInstance().isPregnant()) {
            calendarBlood.setVisibility(View.INVISIBLE);
            calendarBloodText.setVisibility(View.INVISIBLE);
        } else {
            calendarBlood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAppSeeHelper.enteredDailyData("calendarPeriod");

                    YoYo.with(Techniques.Tada).playOn(view);
                    // Toggles a period on the calendar's selected day. The result receiver does
                    // nothing, and the calendar is redrawn right away instead of waiting for the
                    // result.
                    PersianCalendar cald = new PersianCalendar(myCalendarView.getSelectedDay());

                    ThisUser.getInstance().user.addRemovePeriods(cald, getContext(), new IRemoteDataReceiver() {
                        @Override
                        public void OnSuccess(Object object) {

                        }

                        @Override
                        public void OnFailure(Object object, String errorMessage) {

                        }

                        @Override
                        public boolean isIrrelevant() {
                            return false;
                        }
                    });

                    myCalendarView.redraw();
                }
            });

            // The label forwards taps to the blood icon so both share one handler.
            calendarBloodText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    calendarBlood.performClick();
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hiding the sheet and unregistering in onPause pairs with showing it and registering in
        // onResume. EventBus rejects registering the same subscriber twice, and events are not
        // received while the fragment is paused.
        EventBus.getDefault().post(new HideBottomSheetEvent());
        EventBus.getDefault().unregister(this);

        FirebaseLogger.ExitedArea(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the bottom sheet to the default eeeapple colour until a date is
        // selected.
        EventBus.getDefault().post(new ShowBottomSheetEvent());
        EventBus.getDefault().post(new BottomSheetColorEvent(R.color.eeeapple));
        EventBus.getDefault().register(this);

        FirebaseLogger.EnteredArea(getContext(), getClass().getSimpleName());
    }

    @Subscribe
    public void onEvent(SelectedDateEvent selectedDateEvent) {
        // The period button is visible only for a non-pregnant user and a date on or before today;
        // any later date, or a pregnant user, hides it.
        if (!ThisUser.getInstance().isPregnant() && (selectedDateEvent.date.getTimeInMillis() <= TodayHelper.getToday().getTimeInMillis()
                || selectedDateEvent.date.equals(TodayHelper.getToday()))) {
            rootView.findViewById(R.id.calendarBlood).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.calendarBloodText).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.calendarBlood).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.calendarBloodText).setVisibility(View.INVISIBLE);

        }

        // A legend load is requested for every selection, whatever the user's state.
        EventBus.getDefault().post(new LoadLegendFragment(selectedDateEvent.date));

        // The situation type picks the sheet colour: 1 or 2 gives ttcPink, 3 to 5 gives paleBlue,
        // and anything else gives eeeapple. Pregnant users get no colour change at all.
        int situation = PregnancyHelper.getDateSituation(selectedDateEvent.date, ThisUser.getInstance().user.getLastPeriod(),
                ThisUser.getInstance().user.cycle).type;

        if (situation == 1 || situation == 2) {
            if (!ThisUser.getInstance().isPregnant())
                EventBus.getDefault().post(new BottomSheetColorEvent(R.color.ttcPink));
        } else if (situation == 3 || situation == 4 || situation == 5) {
            if (!ThisUser.getInstance().isPregnant())
                EventBus.getDefault().post(new BottomSheetColorEvent(R.color.paleBlue));
        } else {
            if (!ThisUser.getInstance().isPregnant())
                EventBus.getDefault().post(new BottomSheetColorEvent(R.color.eeeapple));
        }


    }
}
