/*
 * Shows a bottom-anchored dialog with a horizontal strip of weekly entries and three tabbed pages
 * (medical care, weight, symptoms). It lets the user mark or unmark the selected day as a period
 * day, and it pushes changed weight entries to the server. Control starts in onStart, which sizes
 * the window, then runs Introduce to bind views and reset the week list, then runs Assign to wire
 * listeners and build the list and its adapter. Date changes arrive through the
 * DayDisplayerSelectedDateEvent handler, which is also called directly, and they feed PageState,
 * TempContainer and the period button. Several fields are static, so the week list, today, the
 * period flag and the snapping state are shared by every instance.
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
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.TempContainer;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.ViewModels.TtcInfoDateViewModel;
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
 * Receives the results of Sinker.sync calls as an IRemoteDataReceiver; all four result callbacks
 * are empty, so a sync outcome changes nothing in this dialog.
 */
public class PregnantTodayInfoDialogFragment extends DialogFragment implements IServerCommunicator, IRemoteDataReceiver {

    View.OnClickListener onClickListener;
    View todayRelative;
    Bundle bundle;
    static int newWeekAfter;
    View rootView;
    TextView todayText;
    NonScrollableRecyclerView recyclerView;
    HorizontalCalendarAdapter adapter;
    static ArrayList<PersianCalendar> menstruationCycles;
    /**
     * isPeriodSelected mirrors whether the selected date is among the user's periods and decides
     * which branch the period button takes; shouldStickyScroll gates week snapping and is switched
     * off for a while around programmatic scrolls.
     */
    static boolean isPeriodSelected, shouldStickyScroll = true;
    static ArrayList<TtcInfoDateViewModel> days;


    SpeedLinearLayoutManager layoutManager;
    static PersianCalendar today;
    /**
     * WEEK_BEFORE is the number of weekly entries built before the end of the current week;
     * WEEK_AFTER is the default count after it, which newWeekAfter raises to 1 on weekday 7.
     */
    static final int WEEK_AFTER = 0, WEEK_BEFORE = 16;
    TodayWeightFragment mTodayWeightFragment;
    /**
     * Horizontal delta from the latest onScrolled call, read when scrolling stops to choose the
     * snap direction.
     */
    static int mDx;
    private RecyclerView.OnScrollListener scrollListener;
    ViewPager viewPager;
    SmartTabLayout smartTabLayout;

    public PregnantTodayInfoDialogFragment() {
        // Required empty public constructor
    }

    /**
     * defaultPosition is the tab shown first, in the order the pages are added in Assign: 0 is
     * medical care, 1 is weight and 2 is symptoms.
     */
    public static PregnantTodayInfoDialogFragment newInstance(int defaultPosition) {
        PregnantTodayInfoDialogFragment rtiui = new PregnantTodayInfoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("defaultPosition", defaultPosition);
        rtiui.setArguments(args);
        return rtiui;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens after onStart, so the setup in Introduce and Assign calls the date
        // handler directly rather than through the bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }


    @Subscribe
    public void onEvent(RetryEvent event) {
        // Shows the retry tag as a toast; for "UpdateProfile" it syncs a freshly built UserChange
        // again, with this fragment as the receiver.
        Toaster.Toast(event.tag, getContext(), false);
        if (event.tag.equals("UpdateProfile"))
            Sinker.sync(getContext(), new UserChange(getContext()), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.Custom_Dialog);
        bundle = getArguments();

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up and wired later from onStart, once the
        // dialog window exists.
        rootView = inflater.inflate(R.layout.today_dialog, container, false);


        return rootView;
    }

    /**
     * Binds the views, creates a new layout manager and an empty days list, and fixes today; it
     * must run before Assign, which fills days and reads today. It ends by replaying the date held
     * in PageState so the header and period button match it.
     */
    public void Introduce() {

        todayText = (TextView) rootView.findViewById(R.id.todayText);
        todayRelative = rootView.findViewById(R.id.today);
        recyclerView = (NonScrollableRecyclerView) rootView.findViewById(R.id.recycler);
        layoutManager = new SpeedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        smartTabLayout = (com.ogaclejapan.smarttablayout.SmartTabLayout) rootView.findViewById(R.id.stickySmartTab);
        days = new ArrayList<>();
        today = new PersianCalendar();

        onEvent(new DayDisplayerSelectedDateEvent(PageState.getInstance().getHorizontalSelectedDate()));
    }

    /**
     * Wires swipe, tabs, the week strip, the today shortcut and the period toggle, then selects
     * the current date. Each onStart runs it again, so the old scroll listener is removed before a
     * new one is added, which keeps snap handlers from stacking.
     */
    public void Assign() {
        // Only onSwipeBottom does anything: it dismisses the dialog.
        rootView.findViewById(R.id.topRelative).setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeBottom() {
                dismiss();
            }
        });

        SmartTabLayout smartTabLayout = (com.ogaclejapan.smarttablayout.SmartTabLayout) rootView.findViewById(R.id.stickySmartTab);

        smartTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.ttcPink));


        // Setting the view's own layout params back on it makes the view request a new layout; the
        // params themselves are not changed.
        ViewGroup.LayoutParams layoutParams = rootView.findViewById(R.id.recycler).getLayoutParams();
        rootView.findViewById(R.id.recycler).setLayoutParams(layoutParams);

        // Pregnant users get no period toggle.
        if (ThisUser.getInstance().isPregnant())
            rootView.findViewById(R.id.periodButton).setVisibility(View.GONE);

        FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(getActivity())


                .add("", TodayMedicalCareFragment.class)
                .add("", TodayWeightFragment.class)
                .add("", TodaySymptomsFragment.class)

                .create());

        viewPager.setAdapter(pagerAdapter);
        smartTabLayout.setViewPager(viewPager);

        // Example: newInstance(1) opens the dialog on the weight page.
        viewPager.setCurrentItem(getArguments().getInt("defaultPosition"));

        rootView.findViewById(R.id.collapse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Day number shown on the today shortcut.
        todayText.setText(String.valueOf(today.getPersianDay()));
        newWeekAfter = WEEK_AFTER;
        // On weekday 7 one more entry is built, so the loop also covers offset 0.
        if (today.getPersianWeekDay() == 7)
            newWeekAfter = 1;
        // Moves today forward to weekday 7: on weekday 3 it adds 4 days, and on weekday 7 it adds
        // none.
        PersianCalendar weekAgo = today.addPersianDateToClone(Calendar.DAY_OF_YEAR, 7 - today.getPersianWeekDay());


        // one entry per week, going WEEK_BEFORE weeks back from the end of the current week
        for (int i = -7 * WEEK_BEFORE; i < 7 * newWeekAfter; i += 7) {

            // With newWeekAfter 0, i runs -112, -105 ... -7, giving 16 entries; with newWeekAfter
            // 1 it also reaches 0, giving 17. Each entry also receives the user's period days.
            days.add(new TtcInfoDateViewModel(weekAgo.addPersianDateToClone(Calendar.DAY_OF_YEAR, i), ThisUser.getInstance().user.getPeriodDays()));

        }


        adapter = new HorizontalCalendarAdapter(getActivity(), days, menstruationCycles, ThisUser.getInstance().user.cycle, (TextView) rootView.findViewById(R.id.centerDayText));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (scrollListener != null)
            recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                // snap to a whole week once scrolling stops
                if (newState == RecyclerView.SCROLL_STATE_IDLE && shouldStickyScroll) {
                    // Turning snapping off for 800 ms keeps the snap's own scroll, which ends in
                    // another idle state, from triggering a second snap.
                    shouldStickyScroll = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shouldStickyScroll = true;
                        }
                    }, 800);
                    // A positive last dx snaps back to the first visible entry; otherwise the
                    // strip moves on to the next one.
                    if (mDx > 0)
                        recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition());
                    else
                        recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only the last delta is kept, not a running total.
                mDx = dx;
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Starts at the last index of days: 15 for 16 entries, 16 for 17.
        recyclerView.scrollToPosition(newWeekAfter + 16 - 1);
        todayRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounce feedback: the view shrinks to 0.9 over 100 ms, grows to 1.07 over 150 ms,
                // then settles to 1 over 100 ms, and each step starts when the previous one ends.
                todayRelative.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        todayRelative.animate().scaleX(1.07f).scaleY(1.07f).setDuration(150).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Clears the listener so the final step does not start another
                                // chain.
                                todayRelative.animate().scaleX(1).scaleY(1).setDuration(100).setListener(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                // Snapping is held off for 2000 ms so it cannot pull the strip away while the
                // smooth scroll to today runs.
                shouldStickyScroll = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldStickyScroll = true;
                    }
                }, 2000);
                recyclerView.smoothScrollToPosition(adapter.getTodayPosition());
                adapter.setSelectedDate(TodayHelper.getToday());
            }
        });

        rootView.findViewById(R.id.periodButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user.periods may be null; creating it first lets both branches add to it or
                // remove from it.
                if (ThisUser.getInstance().user.periods == null)
                    ThisUser.getInstance().user.periods = new HashSet<>();

                // Works as a toggle: a selected period day is unmarked, and any other day is
                // marked.
                if (isPeriodSelected) {

                    isPeriodSelected = false;
                    rootView.findViewById(R.id.periodButton).setBackgroundResource(R.drawable.roundedgebuttonpinkstroke);
                    ((ImageView) rootView.findViewById(R.id.periodImage)).setImageResource(R.drawable.ic_bloodpink);

                    boolean removed = false;
                    // The match is found among calendar objects from getPeriods, and the entry is
                    // then removed from user.periods by its toString() form; the loop breaks right
                    // after the removal.
                    for (PersianCalendar p : ThisUser.getInstance().user.getPeriods()) {
                        if (p.equals(PageState.getInstance().getHorizontalSelectedDate())) {
                            ThisUser.getInstance().user.periods.remove(p.toString());
                            removed = true;
                            break;
                        }
                    }
                    // If the date was not stored, the button has already switched to unselected,
                    // but the list is left as it is.
                    if (!removed)
                        return;

                    // Holds the adapter's selection as [week index, day position within that week]
                    // so it can be put back on the rebuilt list.
                    Integer[] lastSelectedDatePosition = adapter.getLastSelectedDatePosition();

                    // The list is rebuilt from scratch so every entry picks up the updated period
                    // days. Today and newWeekAfter are unchanged, so the list keeps its length and
                    // the saved week index still points at the same week.
                    days.clear();

                    PersianCalendar weekAgo = today.addPersianDateToClone(Calendar.DAY_OF_YEAR, 7 - today.getPersianWeekDay());


                    for (int i = -7 * WEEK_BEFORE; i < 7 * newWeekAfter; i += 7) {

                        days.add(new TtcInfoDateViewModel(weekAgo.addPersianDateToClone(Calendar.DAY_OF_YEAR, i), ThisUser.getInstance().user.getPeriodDays()));

                    }
                    days.get(lastSelectedDatePosition[0]).selectedDayPosition = lastSelectedDatePosition[1];
                    adapter.notifyDataSetChanged();
                } else {

                    isPeriodSelected = true;
                    // Marks the currently selected strip date as a period day before the list is
                    // rebuilt to show it.
                    ThisUser.getInstance().user.addToPeriods(PageState.getInstance().getHorizontalSelectedDate());
                    rootView.findViewById(R.id.periodButton).setBackgroundResource(R.drawable.roundedgebuttonpink);
                    ((ImageView) rootView.findViewById(R.id.periodImage)).setImageResource(R.drawable.ic_bloodwhite);
                    Integer[] lastSelectedDatePosition = adapter.getLastSelectedDatePosition();

                    days.clear();

                    PersianCalendar weekAgo = today.addPersianDateToClone(Calendar.DAY_OF_YEAR, 7 - today.getPersianWeekDay());


                    for (int i = -7 * WEEK_BEFORE; i < 7 * newWeekAfter; i += 7) {

                        days.add(new TtcInfoDateViewModel(weekAgo.addPersianDateToClone(Calendar.DAY_OF_YEAR, i), ThisUser.getInstance().user.getPeriodDays()));

                    }
                    days.get(lastSelectedDatePosition[0]).selectedDayPosition = lastSelectedDatePosition[1];
                    adapter.notifyDataSetChanged();

                }
            }
        });
        // Selects a fresh current date at the end of setup, replacing the date Introduce replayed
        // from PageState.
        onEvent(new DayDisplayerSelectedDateEvent(new PersianCalendar()));


    }


    /**
     * Merges incoming weights into the user's list by date and syncs only what changed. Example:
     * with stored {d1: 60} and incoming {d1: 61, d2: 62}, d1 is updated in place to 61 and queued,
     * d2 is queued and a copy is added, and one sync carries both. A matching date with an equal
     * weight is skipped, and a null set does nothing.
     */
    @Subscribe
    public void onEvent(UserWeightsEvent event) {

        HashSet<UserWeight> userWeightHashSet = event.userWeights;
        // New entries are gathered here and added after the loops, so user.weights is not changed
        // while it is being iterated.
        HashSet<UserWeight> set = new HashSet<>();
        if (userWeightHashSet != null) {
            ArrayList<UserWeight> userWeights = new ArrayList<>();
            if (ThisUser.getInstance().user.weights == null)
                ThisUser.getInstance().user.weights = new ArrayList<>();
            for (UserWeight u : userWeightHashSet) {
                boolean flag = false;
                for (UserWeight content : ThisUser.getInstance().user.weights) {
                    if (!content.date.equals(u.date))
                        continue;
                    flag = true;
                    if (!content.weight.equals(u.weight)) {
                        content.weight = u.weight;
                        userWeights.add(content);
                    }
                    break;
                }
                if (!flag) {
                    userWeights.add(u);
                    // The stored copy is built from the date and the weight as a float.
                    UserWeight userWeight = new UserWeight(u.getDate(), u.weight.floatValue());
                    set.add(userWeight);
                }
            }
            for (UserWeight u : set)
                ThisUser.getInstance().user.addToWeights(u);
            // The analytics action and the sync happen only when at least one weight was new or
            // changed.
            if (userWeights.size() != 0) {

                UserChange userChange = new UserChange(getContext());
                userChange.added = new User(getContext());
                userChange.added.weights = new ArrayList<>();
                for (UserWeight u : userWeights) {
                    userChange.added.addToWeights(u);
                }
                new ActionView(ActionEnum.EnterWeight, null, null).Log();
                Sinker.sync(getContext(), userChange, this);

            }
            // Posted for any non-null set, even when nothing changed.
            EventBus.getDefault().post(new DismissedBottomSheetEvent());

        }


    }


    @Override
    public void OnSuccess(Object data) {

    }


    @Override
    public void OnSuccess() {


    }

    @Override
    public void OnFailure(Object data, String message) {
    }

    @Override
    public void OnError(String message) {
    }

    /**
     * On dismiss it calls onClickListener with a null view if one is set, requests the user's
     * weights through GetUserWeightsEvent, and logs leaving this area.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onClickListener != null)
            onClickListener.onClick(null);
        EventBus.getDefault().post(new GetUserWeightsEvent());
        FirebaseLogger.ExitedArea(getContext(), this.getClass().getSimpleName());
    }

    /**
     * Setup runs here because the dialog window exists by now; Introduce and Assign run on every
     * start, not only the first.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window gets full width, a fixed height from todaydialogbig_height, and a y offset
        // equal to the screen height minus that height.
        params.height = (int) getResources().getDimension(R.dimen.todaydialogbig_height);
        params.y = DisplayManager.displayHeight(getActivity()) - params.height;

        getDialog().getWindow().setAttributes(params);
        Introduce();
        Assign();
        FirebaseLogger.EnteredArea(getContext(), this.getClass().getSimpleName());
    }

    /**
     * Makes the given date the selected one in every place it is kept: PageState, TempContainer,
     * and a DateSelectedEvent for other listeners. It then shows the date as day, month name and
     * year, sets the period button from whether the date is among the user's periods, and fades
     * the text in.
     */
    @Subscribe
    public void onEvent(DayDisplayerSelectedDateEvent event) {
        PersianCalendar selectedDate = event.date;
        PageState.getInstance().setHorizontalSelectedDate(selectedDate);
        EventBus.getDefault().post(new DateSelectedEvent(selectedDate));
        TempContainer.setSelectedDate(selectedDate);
        String s = selectedDate.getPersianDay() + " " + selectedDate.getPersianMonthName() + " " + selectedDate.getPersianYear();
        ((FarsiTextView) rootView.findViewById(R.id.todayTextView)).setText(s);

        boolean isPeriodDay = false;
        for (PersianCalendar pc : ThisUser.getInstance().user.getPeriods())
        {
            if (selectedDate.equals(pc)) {
                isPeriodDay = true;
                break;
            }
        }
        // The flag set here decides what the next tap on the period button does.
        if (isPeriodDay) {
            isPeriodSelected = true;
            rootView.findViewById(R.id.periodButton).setBackgroundResource(R.drawable.roundedgebuttonpink);
            ((ImageView) rootView.findViewById(R.id.periodImage)).setImageResource(R.drawable.ic_bloodwhite);
        } else {
            isPeriodSelected = false;
            rootView.findViewById(R.id.periodButton).setBackgroundResource(R.drawable.roundedgebuttonpinkstroke);
            ((ImageView) rootView.findViewById(R.id.periodImage)).setImageResource(R.drawable.ic_bloodpink);
        }

        // The text is hidden at once and faded in over 200 ms after a 150 ms delay, so each change
        // of date is visible.
        rootView.findViewById(R.id.todayTextView).setAlpha(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.todayTextView).animate().alpha(1).setDuration(200);
            }
        }, 150);

        // sabz2 colours the date when it equals today, and neutralGrey is used otherwise.
        if (selectedDate.equals(TodayHelper.getToday()))
            ((TextView) rootView.findViewById(R.id.todayTextView)).setTextColor(ContextCompat.getColor(getContext(), R.color.sabz2));
        else
            ((TextView) rootView.findViewById(R.id.todayTextView)).setTextColor(ContextCompat.getColor(getContext(), R.color.neutralGrey));


    }
}
