/*
 * Shows a bottom-anchored dialog for entering daily data: a horizontal strip of calendar entries,
 * a tabbed pager of daily pages, a "today" shortcut and a button that marks or unmarks the
 * selected date as a period day. The work starts in onStart, which sizes the window and then calls
 * Introduce and Assign to bind views and build the strip. Date selection and weight updates arrive
 * as EventBus events while the dialog is resumed. Selected-date changes go to PageState and
 * TempContainer, and period and weight edits go into the ThisUser singleton before being sent
 * through Sinker. Several fields are static, so instances of this dialog share them.
 */
package android.padidar.madarsho.DialogFragments;

import android.animation.Animator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.HorizontalCalendarAdapter;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.CustomComponents.NonScrollableRecyclerView;
import android.padidar.madarsho.CustomComponents.OnSwipeTouchListener;
import android.padidar.madarsho.CustomComponents.SpeedLinearLayoutManager;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Events.DateSelectedEvent;
import android.padidar.madarsho.Events.DayDisplayerSelectedDateEvent;
import android.padidar.madarsho.Events.DismissedBottomSheetEvent;
import android.padidar.madarsho.Events.GetUserWeightsEvent;
import android.padidar.madarsho.Events.ResetLmpEvent;
import android.padidar.madarsho.Events.RetryEvent;
import android.padidar.madarsho.Events.UserWeightsEvent;
import android.padidar.madarsho.Fragments.TodayMedicalCareFragment;
import android.padidar.madarsho.Fragments.TodaySymptomsFragment;
import android.padidar.madarsho.Fragments.TodayWeightFragment;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IServerCommunicator;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.TempContainer;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.ViewModels.TtcInfoDateViewModel;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also implements the server-callback interfaces so it can be passed as the receiver to
 * Sinker.sync, whose success and failure callbacks are left empty here.
 */
public class TtcTodayInfoDialogFragment extends DialogFragment implements IServerCommunicator, IRemoteDataReceiver
{
    /**
     * The date strip's height is the display width divided by this value, so a 1080 px wide
     * display gives 1080 / 6.7 = 161.19, cast down to 161 px.
     */
    private static final double HORIZONTAL_DATEPICKER_HEIGHT_RATIO=6.7;
    View.OnClickListener onClickListener;
    View rootView;
    ViewPager viewPager;
    SmartTabLayout smartTabLayout;
    Bundle bundle;
    static final int WEEK_AFTER = 0;
    /**
     * How many 7-day steps the strip reaches back from the end of the current week: 16 × 7 = 112
     * days.
     */
    static final int WEEK_BEFORE = 16;
    /**
     * mDx holds the last horizontal scroll delta, and its sign picks the snap target. newWeekAfter
     * is 1 only when today is weekday 7, which adds one more strip entry.
     */
    static int mDx,newWeekAfter;
    static PersianCalendar today;
    View todayRelative;
    /**
     * Strip entries, rebuilt whenever the period set changes so each entry picks up the current
     * period days.
     */
    static ArrayList<TtcInfoDateViewModel> days;
    HorizontalCalendarAdapter adapter;
    static ArrayList<PersianCalendar> menstruationCycles;
    SpeedLinearLayoutManager layoutManager;
    NonScrollableRecyclerView recyclerView;
    RecyclerView.OnScrollListener scrollListener;
    /**
     * shouldStickyScroll turns the snap-to-entry behaviour on and off. isPeriodSelected mirrors
     * whether the selected date is stored as a period day and decides what the period button does.
     */
    static boolean shouldStickyScroll = true, isPeriodSelected;
    TextView todayText;
    public TtcTodayInfoDialogFragment()
    {

    }
    /**
     * Stores the tab index under "defaultPosition"; Assign reads it back to pick the first page
     * shown.
     */
    public static TtcTodayInfoDialogFragment newInstance(int defaultPosition)
    {
        TtcTodayInfoDialogFragment fragment = new TtcTodayInfoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("defaultPosition", defaultPosition);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Subscribers are registered only between onResume and onPause, so events posted while the
        // dialog is paused are not received here.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        EventBus.getDefault().register(this);
    }
    /**
     * Shows the retry tag as a toast, and for the "UpdateProfile" tag starts a new sync of a
     * freshly created UserChange with this dialog as the receiver.
     */
    @Subscribe
    public void onEvent(RetryEvent event)
    {
        Toaster.Toast(event.tag, getContext(), false);
        if (event.tag.equals("UpdateProfile"))
        {
            Sinker.sync(getContext(), new UserChange(getContext()), this);
        }
    }
    /**
     * Sync results are ignored, so no failure is shown from these callbacks.
     */
    @Override
    public void OnSuccess() {}
    @Override
    public void OnSuccess(Object name) {}
    @Override
    public void OnError(String tag) {}
    @Override
    public void OnFailure(Object callerContext, String tag) {}
    /**
     * Keeps the arguments so newInstance's "defaultPosition" is available when Assign runs later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Custom_Dialog);
        bundle = getArguments();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.today_dialog, container, false);
        return rootView;
    }
    /**
     * Binds views and resets shared state. It runs on every onStart, so the strip is rebuilt each
     * time the dialog comes back into view.
     */
    public void Introduce()
    {
        todayText=rootView.findViewById(R.id.todayText);
        todayRelative=rootView.findViewById(R.id.today);
        recyclerView=rootView.findViewById(R.id.recycler);
        layoutManager=new SpeedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        viewPager=rootView.findViewById(R.id.viewpager);
        smartTabLayout=rootView.findViewById(R.id.stickySmartTab);
        days=new ArrayList<>();
        today=new PersianCalendar();
        // Starts with the current date selected; the handler called next updates the header text
        // and the period button for that date.
        PageState.getInstance().setHorizontalSelectedDate(new PersianCalendar());
        onEvent(new DayDisplayerSelectedDateEvent((new PersianCalendar())));
    }
    /**
     * Wires gestures, tabs, the date strip and the buttons. It must run after Introduce, because
     * it uses the views, today and the empty days list set up there.
     */
    public void Assign()
    {
        rootView.findViewById(R.id.topRelative).setOnTouchListener(new OnSwipeTouchListener(getContext())
        {
            public void onSwipeRight() {}
            public void onSwipeLeft() {}
            public void onSwipeTop() {}
            // A downward swipe on the top area closes the dialog, and the other directions do
            // nothing.
            public void onSwipeBottom()
            {
                dismiss();
            }
        });
        SmartTabLayout tab=rootView.findViewById(R.id.stickySmartTab);
        tab.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.orange));
        ViewGroup.LayoutParams layoutParams= rootView.findViewById(R.id.recycler).getLayoutParams();
        // Sets the date strip's height from the display width, not from the layout file.
        layoutParams.height=(int)(((double)(DisplayManager.displayWidth(getActivity()))/HORIZONTAL_DATEPICKER_HEIGHT_RATIO));
        rootView.findViewById(R.id.recycler).setLayoutParams(layoutParams);
        // Pregnant users get the medical-care area and no period button. The pager adapter is
        // chosen only by the ttc and none checks below.
        if (ThisUser.getInstance().isPregnant())
        {
            rootView.findViewById(R.id.medicalCareRelative).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.periodButton).setVisibility(View.GONE);
        }
        if (ThisUser.getInstance().isTtc())
        {
            rootView.findViewById(R.id.medicalCareRelative).setVisibility(View.VISIBLE);
            FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter
                    (getChildFragmentManager(), FragmentPagerItems.with(getActivity())
                            .add("", TodayMedicalCareFragment.class)
                            .add("", TodayWeightFragment.class)
                            .add("", TodaySymptomsFragment.class)
                            .create());
            viewPager.setAdapter(adapter);
        }
        else
        {
            // Users in the "none" state get two tabs and no medical-care area, so tab indices here
            // are one lower than in the three-tab ttc layout.
            if (ThisUser.getInstance().isNone())
            {
                rootView.findViewById(R.id.medicalCareRelative).setVisibility(View.GONE);
                FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter
                        (getChildFragmentManager(), FragmentPagerItems.with(getActivity())
                                .add("", TodayWeightFragment.class)
                                .add("", TodaySymptomsFragment.class)
                                .create());
                viewPager.setAdapter(adapter);
            }
        }
        smartTabLayout.setViewPager(viewPager);
        // ViewPager clamps an index at or beyond the page count to the last page, so position 2
        // with two tabs opens the last tab.
        viewPager.setCurrentItem(getArguments().getInt("defaultPosition"));
        rootView.findViewById(R.id.collapse).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        todayText.setText(String.valueOf(today.getPersianDay()));
        // If today is weekday 7, then 7 − 7 = 0, so newCalendar is today itself and one extra
        // entry is added. For weekday 3, newCalendar is 4 days ahead.
        newWeekAfter=0;
        if (today.getPersianWeekDay()==7)
            newWeekAfter=1;
        final PersianCalendar newCalendar =today.addPersianDateToClone(Calendar.DAY_OF_YEAR,7-today.getPersianWeekDay());
        // Steps from −112 days up to, but not including, newWeekAfter × 7. With newWeekAfter 0
        // that gives offsets −112 … −7, which is 16 entries; with 1 it reaches offset 0, which is
        // 17.
        for (int ii=-WEEK_BEFORE*7;ii<(newWeekAfter)*7;ii+=7)
            days.add(new TtcInfoDateViewModel(newCalendar.addPersianDateToClone(Calendar.DAY_OF_YEAR, ii), ThisUser.getInstance().user.getPeriodDays()));
        // The adapter gets the shared days list, so later clear-and-refill calls followed by
        // notifyDataSetChanged refresh the strip in place.
        adapter = new HorizontalCalendarAdapter(getActivity(), days,menstruationCycles,ThisUser.getInstance().user.cycle,(TextView)rootView.findViewById(R.id.centerDayText));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Assign runs on every onStart, so the earlier listener is removed first; otherwise snap
        // handlers would pile up on the same RecyclerView.
        if (scrollListener != null)
            recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState)
            {
                // Snapping only starts when scrolling stops, and the flag blocks it while a snap
                // or a jump to today is running.
                if (newState==RecyclerView.SCROLL_STATE_IDLE)
                    if (shouldStickyScroll)
                    {
                        // The snap's own smooth scroll ends in another idle state; turning the
                        // flag off for 800 ms keeps that from starting a second snap.
                        shouldStickyScroll=false;
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                shouldStickyScroll=true;
                            }
                        }, 800);
                        // A positive last dx snaps to the first visible entry, and otherwise to
                        // the one after it, so the strip settles in the direction it was moving.
                        if (mDx>0)
                            recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition());
                        else
                            recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition()+1);
                    }
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest delta is kept; it is read when the scroll goes idle.
                mDx=dx;
            }
        });
        // Index WEEK_BEFORE + newWeekAfter − 1 is the last entry: 15 of 16, or 16 of 17.
        recyclerView.scrollToPosition(newWeekAfter + WEEK_BEFORE - 1);
        todayRelative.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Bounces the today button from scale 1 to 0.9 (100 ms), then to 1.07 (150 ms),
                // then back to 1 (100 ms), starting each step from the previous step's end
                // callback.
                todayRelative.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animator) {    }
                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        todayRelative.animate().scaleX(1.07f).scaleY(1.07f).setDuration(150).setListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animator)     {}
                            @Override
                            public void onAnimationEnd(Animator animator)
                            {
                                todayRelative.animate().scaleX(1f).scaleY(1f).setDuration(100).setListener(null);
                            }
                            @Override
                            public void onAnimationCancel(Animator animator)    {}
                            @Override
                            public void onAnimationRepeat(Animator animator)    {}
                        });
                    }
                    @Override
                    public void onAnimationCancel(Animator animator)    {}
                    @Override
                    public void onAnimationRepeat(Animator animator)    {}
                });
                // Snapping is off for 2000 ms so the idle state at the end of the smooth scroll to
                // today does not snap away from it.
                shouldStickyScroll=false;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        shouldStickyScroll=true;
                    }
                }, 2000);
                // Scrolls to the adapter's today entry and then marks today as the selected date
                // in the strip.
                recyclerView.smoothScrollToPosition(adapter.getTodayPosition());
                adapter.setSelectedDate(TodayHelper.getToday());
            }
        });
        rootView.findViewById(R.id.periodButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MyAppSeeHelper.enteredDailyData("period");
                // The periods set can be null for a user with no stored periods, and it is created
                // before any add or remove.
                if (ThisUser.getInstance().user.periods==null)
                    ThisUser.getInstance().user.periods = new HashSet<>();
                UserChange userChange= new UserChange(getContext());
                // isPeriodSelected was set by the last date selection. If true, this click unmarks
                // the selected date; if false, it marks it.
                if (isPeriodSelected)
                {
                    isPeriodSelected = false;
                    rootView.findViewById(R.id.periodButton).setBackgroundResource(R.drawable.roundedgebuttonpinkstroke);
                    ((ImageView)(rootView.findViewById(R.id.periodImage))).setImageResource(R.drawable.ic_bloodpink);
                    // Finds the stored period equal to the selected date. If none matches, nothing
                    // is removed and no sync is sent.
                    for (PersianCalendar persianDate : ThisUser.getInstance().user.getPeriods())
                        if (persianDate.equals(PageState.getInstance().getHorizontalSelectedDate()))
                        {
                            // Periods are stored as strings, so the match is removed by its
                            // toString form. The break right after stops the loop over getPeriods
                            // once it has changed.
                            ThisUser.getInstance().user.periods.remove(persianDate.toString());
                            // The rebuilt entries are new objects, so the selected entry index
                            // (positions[0]) and the selected day inside it (positions[1]) are
                            // saved first and copied back after the rebuild.
                            Integer[] positions = adapter.getLastSelectedDatePosition();
                            days.clear();
                            PersianCalendar newCalendar = today.addPersianDateToClone(Calendar.DAY_OF_YEAR, 7 - today.getPersianWeekDay());
                            for (int ii = -WEEK_BEFORE * 7; ii < (newWeekAfter) * 7; ii += 7)
                                days.add(new TtcInfoDateViewModel(newCalendar.addPersianDateToClone(Calendar.DAY_OF_YEAR, ii), ThisUser.getInstance().user.getPeriodDays()));
                            days.get(positions[0]).selectedDayPosition = positions[1];
                            adapter.notifyDataSetChanged();
                            userChange.removed=new User(getContext());
                            userChange.removed.periods = new HashSet<>();
                            userChange.removed.periods.add(PageState.getInstance().getHorizontalSelectedDate().toString());
                            Sinker.sync( getContext(),userChange , TtcTodayInfoDialogFragment.this);
                            break;
                        }
                }
                else
                {
                    isPeriodSelected = true;
                    // Adds the selected date to the user's periods at once, then sends only that
                    // date as the "added" part of a UserChange.
                    ThisUser.getInstance().user.addToPeriods(PageState.getInstance().getHorizontalSelectedDate());
                    rootView.findViewById(R.id.periodButton).setBackgroundResource(R.drawable.roundedgebuttonpink);
                    ((ImageView)(rootView.findViewById(R.id.periodImage))).setImageResource(R.drawable.ic_bloodwhite);
                    Integer[] positions = adapter.getLastSelectedDatePosition();
                    days.clear();
                    PersianCalendar newCalendar = today.addPersianDateToClone(Calendar.DAY_OF_YEAR, 7 - today.getPersianWeekDay());
                    for (int ii = -WEEK_BEFORE * 7; ii < (newWeekAfter) * 7; ii+=7) {
                        days.add(new TtcInfoDateViewModel(newCalendar.addPersianDateToClone(Calendar.DAY_OF_YEAR, ii),ThisUser.getInstance().user.getPeriodDays()));
                    }
                    days.get(positions[0]).selectedDayPosition = positions[1];
                    adapter.notifyDataSetChanged();
                    userChange.added=new User(getContext());
                    userChange.added.periods = new HashSet<>();
                    userChange.added.periods.add(PageState.getInstance().getHorizontalSelectedDate().toString());
                    Sinker.sync(getContext(), userChange, TtcTodayInfoDialogFragment.this);
                }
                // Recomputes the last period from the changed set, then rebuilds the strip once
                // more. The newCalendar used here is the one captured from Assign, because the
                // copies above exist only inside their branches.
                ThisUser.getInstance().resetLastPeriod(getContext());
                days.clear();
                for (int ii = -WEEK_BEFORE * 7; ii < (newWeekAfter) * 7; ii += 7) {
                    days.add(new TtcInfoDateViewModel(newCalendar.addPersianDateToClone(Calendar.DAY_OF_YEAR, ii),ThisUser.getInstance().user.getPeriodDays()));
                }
                adapter.notifyDataSetChanged();
                // Re-applies the selected date after the refresh so the strip's selection matches
                // PageState.
                adapter.setSelectedDate(PageState.getInstance().getHorizontalSelectedDate());
            }
        });
        onEvent(new DayDisplayerSelectedDateEvent((new PersianCalendar())));
    }
    @Override
    public boolean isIrrelevant()
    {
        return false;
    }
    /**
     * Merges incoming weights into the stored user weights by date. A null set is ignored
     * entirely, including the dismissal event posted at the end.
     */
    @Subscribe
    public void onEvent(UserWeightsEvent event)
    {
        HashSet<UserWeight> userWeights=event.userWeights;
        if (userWeights!=null)
        {
            ArrayList<UserWeight> changes = new ArrayList<>();
            if (ThisUser.getInstance().user.weights == null)
                ThisUser.getInstance().user.weights = new ArrayList<>();
            HashSet<UserWeight> addeds = new HashSet<>();
            // Each incoming weight either updates the stored entry with the same date or counts as
            // new. Both cases go into changes, which is what gets synced.
            for (UserWeight weightDto : userWeights)
            {
                boolean isFound = false;
                for (UserWeight weightDto2 : ThisUser.getInstance().user.weights)
                    if (weightDto2.date.equals(weightDto.date)) {
                        isFound = true;
                        // When the date matches but the value differs, the stored object is edited
                        // in place. A match with the same value is neither synced nor logged.
                        if (!weightDto2.weight.equals(weightDto.weight)) {
                            weightDto2.weight = weightDto.weight;
                            changes.add(weightDto2);
                        }
                        break;
                    }
                // New dates are logged as an EnterWeight action. A copy is queued in addeds so
                // that later incoming items are compared only against weights that were already
                // stored.
                if (isFound == false)
                {
                    new ActionView(ActionEnum.EnterWeight,null,null).Log();
                    changes.add(weightDto);
                    addeds.add(new UserWeight(weightDto.getDate(), weightDto.weight.floatValue()));
                }
            }
            // Queued copies are added only after the loop over incoming weights has finished.
            for (UserWeight weightDto : addeds)
                ThisUser.getInstance().user.addToWeights(weightDto);
            // Sends one UserChange whose "added" part holds every updated and new weight. If
            // nothing changed, no sync is made.
            if (changes.size()!=0)
            {
                UserChange userChange = new UserChange(getContext());
                userChange.added = new User(getContext());
                userChange.added.weights = new ArrayList<>();
                for (UserWeight weightDto : changes)
                    userChange.added.addToWeights(weightDto);
                Sinker.sync(getContext(), userChange, this);
            }
            // Posted even when no weight changed, as long as the incoming set was non-null.
            EventBus.getDefault().post(new DismissedBottomSheetEvent());
        }
    }
    /**
     * On dismissal, asks listeners to reload weights and, if a reset was flagged, posts one
     * ResetLmpEvent.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (onClickListener != null)
            onClickListener.onClick(null);
        EventBus.getDefault().post(new GetUserWeightsEvent());
        // The flag is cleared before posting, so one flagged reset leads to exactly one event.
        if (PageState.getInstance().shouldResetLmp == true)
        {
            PageState.getInstance().shouldResetLmp = false;
            EventBus.getDefault().post(new ResetLmpEvent());
        }
        FirebaseLogger.ExitedArea(getContext(), this.getClass().getSimpleName());
    }
    /**
     * Runs every time the dialog becomes visible, so the window layout, view binding and strip are
     * all redone here.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is the sum of two dimension resources. The y offset is the display height
        // minus that height; for example, a 1920 px display and a 1100 px dialog give y = 820.
        params.height = (int)(getResources().getDimension(R.dimen.todaydialogbig_height) + getResources().getDimension(R.dimen.todaydialogbig_extra));
        params.y = DisplayManager.displayHeight(getActivity()) - params.height;
        getDialog().getWindow().setAttributes(params);
        // Introduce must come first, because Assign uses the views, today and days that it sets
        // up.
        Introduce();
        Assign();
        FirebaseLogger.EnteredArea(getContext(), this.getClass().getSimpleName());
    }
    /**
     * Makes the event's date the selected date across the app. It posts DateSelectedEvent, updates
     * the header text, sets the period button to match whether that date is stored as a period,
     * and colours the header.
     */
    @Subscribe
    public void onEvent(DayDisplayerSelectedDateEvent event)
    {
        PersianCalendar person = event.date;
        PageState.getInstance().setHorizontalSelectedDate(person);
        EventBus.getDefault().post(new DateSelectedEvent(person));
        TempContainer.setSelectedDate(person);
        // The header reads as day, month name, then year, all from the Persian calendar fields.
        String finalDate = person.getPersianDay() + " " + person.getPersianMonthName() + " " + String.valueOf(person.getPersianYear());
        ((FarsiTextView)(rootView.findViewById(R.id.todayTextView))).setText(finalDate);
        boolean isDateFound = false;
        // Every stored period is checked with no early exit. Any match makes the button show the
        // filled "marked" style and sets isPeriodSelected, which decides what the next click on
        // the period button does.
        for (PersianCalendar date : ThisUser.getInstance().user.getPeriods())
            if (person.equals(date))
                isDateFound = true;
        if (isDateFound)
        {
            isPeriodSelected = true;
            rootView.findViewById(R.id.periodButton).setBackgroundResource(R.drawable.roundedgebuttonpink);
            ((ImageView)(rootView.findViewById(R.id.periodImage))).setImageResource(R.drawable.ic_bloodwhite);
        }
        else
        {
            isPeriodSelected = false;
            rootView.findViewById(R.id.periodButton).setBackgroundResource(R.drawable.roundedgebuttonpinkstroke);
            ((ImageView)(rootView.findViewById(R.id.periodImage))).setImageResource(R.drawable.ic_bloodpink);
        }
        //region animate textview
        rootView.findViewById(R.id.todayTextView).setAlpha(0);
        // The header is hidden first and then fades in over 200 ms after a 150 ms delay. After
        // that it uses the sabz2 colour when the date is today and neutralGrey otherwise.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                rootView.findViewById(R.id.todayTextView).animate().alpha(1f).setDuration(200);
            }
        }, 150);
        //endregion
        if (person.equals(TodayHelper.getToday()))
            ((TextView)(rootView.findViewById(R.id.todayTextView))).setTextColor(ContextCompat.getColor(getContext(), R.color.sabz2));
        else
            ((TextView)(rootView.findViewById(R.id.todayTextView))).setTextColor(ContextCompat.getColor(getContext(), R.color.neutralGrey));

    }
}
