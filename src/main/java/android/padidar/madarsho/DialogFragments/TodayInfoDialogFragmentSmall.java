/*
 * Shows a short bottom dialog with a horizontal strip of weekly dates that ends at the current
 * week. The user can scroll back through earlier weeks or jump to today, then confirm the selected
 * date as a prenatal care entry. onStart sizes the window, then runs Introduce and then Assign;
 * Assign needs the views, list and today date that Introduce sets up. Each selected date passes
 * through onEvent into PageState and TempContainer and goes out as a DateSelectedEvent, and the
 * confirm button reads it back from PageState. The scroll snapping state lives in static fields
 * that the scroll listener and the delayed runnables share.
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
import android.padidar.madarsho.Dtos.SubDtos.UserPrenatalCare;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Events.ConfirmedEvent;
import android.padidar.madarsho.Events.DateSelectedEvent;
import android.padidar.madarsho.Events.DayDisplayerSelectedDateEvent;
import android.padidar.madarsho.Events.RetryEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.TempContainer;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.ViewModels.TtcInfoDateViewModel;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("ConstantConditions")
public class TodayInfoDialogFragmentSmall extends DialogFragment implements IRemoteDataReceiver {
    /**
     * Static, so these are shared by every instance; Introduce replaces days and today on each
     * onStart.
     */
    static ArrayList<TtcInfoDateViewModel> days;
    View rootView;
    NonScrollableRecyclerView recyclerView;
    HorizontalCalendarAdapter adapter;
    SpeedLinearLayoutManager layoutManager;
    static PersianCalendar today;
    static ArrayList<PersianCalendar> menstruationCycles;
    View.OnClickListener onClickListener;
    private RecyclerView.OnScrollListener scrollListener;
    Bundle bundle;
    TextView todayText;
    View todayRelative;

    /**
     * Packs the label for the confirm button, a position that ConfirmedEvent echoes back, and the
     * id stored with the new prenatal care entry.
     */
    public static TodayInfoDialogFragmentSmall newInstance(String buttonText, int position, long prenatalId) {
        TodayInfoDialogFragmentSmall f = new TodayInfoDialogFragmentSmall();
        Bundle args = new Bundle();
        args.putString("buttonText", buttonText);
        args.putInt("position", position);
        args.putLong("prenatalId", prenatalId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Custom_Dialog);

        bundle = getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.today_dialog_2, container,
                false);

        return rootView;
    }

    /**
     * Runs on every onStart, so the strip is rebuilt from an empty list and a fresh current date
     * each time.
     */
    public void Introduce() {
        todayText = (TextView) rootView.findViewById(R.id.todayText);
        todayRelative = rootView.findViewById(R.id.today);
        recyclerView = (NonScrollableRecyclerView) rootView.findViewById(R.id.recycler);
        layoutManager = new SpeedLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        days = new ArrayList<>();
        today = new PersianCalendar();

    }

    public void Assign() {
        rootView.findViewById(R.id.topRelative).setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeBottom() {
                dismiss();
            }

        });
        // The recycler is a seventh of the screen width tall; a screen 1080 px wide gives 154 px.
        ViewGroup.LayoutParams layoutParams = rootView.findViewById(R.id.recycler).getLayoutParams();
        layoutParams.height = (int) (DisplayManager.displayWidth(getActivity()) / HEIGHT_CONSTANT);
        rootView.findViewById(R.id.recycler).setLayoutParams(layoutParams);
        rootView.findViewById(R.id.collapse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TodayInfoDialogFragmentSmall.this.dismiss();
            }
        });
        todayText.setText(String.valueOf(today.getPersianDay()));
        // startDate is today moved forward by SATURDAY minus today's Persian weekday, in days;
        // with weekday 3 that is 7 - 3 = 4 days ahead.
        PersianCalendar startDate = today.addPersianDateToClone(Calendar.DAY_OF_YEAR,
                Calendar.SATURDAY - today.getPersianWeekDay());

        int beforeWeek = WEEK_BEFORE;
        int afterWeek = WEEK_AFTER;
        // WEEK_AFTER is 0, so no later weeks are added, except when today is a Saturday: one more
        // entry is then added so that offset 0 is included.
        newWeekAfter = afterWeek;
        if (TodayInfoDialogFragmentSmall.today.getPersianWeekDay() == Calendar.SATURDAY)
            newWeekAfter++;

        // One entry per week, with x stepping by 7 from -28. A normal day gives offsets -28, -21,
        // -14 and -7 (four entries), and a Saturday adds 0 (five entries).
        for (int x = -beforeWeek * Calendar.DAY_OF_WEEK; x < Calendar.DAY_OF_WEEK * newWeekAfter; x += Calendar.DAY_OF_WEEK) {
            days.add(new TtcInfoDateViewModel(startDate
                    .addPersianDateToClone(Calendar.DAY_OF_YEAR, x), ThisUser.getInstance().user.getPeriodDays()));
        }
        adapter = new HorizontalCalendarAdapter(getActivity(), days, menstruationCycles, ThisUser.getInstance().user.cycle, (TextView) rootView.findViewById(R.id.centerDayText));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Assign runs on each onStart against the same RecyclerView, so the old listener is
        // removed first to keep a single snapping listener.
        if (scrollListener != null)
            recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {

                // When a fling stops, snap to a whole week, using the sign of the last dx to pick
                // the side.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Snapping is switched off for 800 ms because the snap's own smooth scroll
                    // ends in another idle state, which would otherwise start a new snap.
                    if (shouldStickyScroll) {
                        shouldStickyScroll = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shouldStickyScroll = true;
                            }
                        }, 800);
                        if (mDx > 0) {
                            recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition());
                        } else {
                            recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                        }
                    }
                }

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest dx is kept; its sign picks the snap direction when scrolling
                // stops.
                mDx = dx;
            }
        };
        recyclerView.addOnScrollListener(scrollListener);


        // Starts on the last entry: index 3 normally, or 4 when today is a Saturday.
        recyclerView.scrollToPosition(newWeekAfter + WEEK_BEFORE - 1);
        rootView.findViewById(R.id.today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks to 0.9, grows to 1.07, then settles at 1, with each step started from
                // the end callback of the step before.
                todayRelative.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        todayRelative.animate().scaleX(1.07f).scaleY(1.07f).setDuration(150).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                todayRelative.animate().scaleX(1f).scaleY(1f).setDuration(100).setListener(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // Snapping is held off for 3000 ms so the long smooth scroll to today is not
                // snapped to a neighbouring week when it pauses.
                shouldStickyScroll = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldStickyScroll = true;
                    }
                }, 3000);
                recyclerView.smoothScrollToPosition(adapter.getTodayPosition());
            }
        });
        ((TextView) rootView.findViewById(R.id.buttonText)).setText(getArguments().getString("buttonText"));
        // Called directly, not through the bus, to mark the current date as selected and fill the
        // date label.
        onEvent(new DayDisplayerSelectedDateEvent(new PersianCalendar()));

        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The new entry takes the date that onEvent last stored in PageState, plus the
                // prenatalId argument; ConfirmedEvent carries the same date with the position
                // argument.
                ThisUser.getInstance().addToPrenatalCares(new UserPrenatalCare(PageState.getInstance().getHorizontalSelectedDate(), getArguments().getLong("prenatalId")), getContext());
                EventBus.getDefault().post(new ConfirmedEvent(PageState.getInstance().getHorizontalSelectedDate(), getArguments().getInt("position")));
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs the optional onClickListener with a null view, then resets the selected date to the
        // current date before logging the exit.
        if (onClickListener != null)
            onClickListener.onClick(null);
        onEvent(new DayDisplayerSelectedDateEvent(new PersianCalendar()));
        FirebaseLogger.ExitedArea(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);
        int dialogWidth = (int) WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());

        // The dialog is full width, and its height comes from a dimen. Setting y to screen height
        // minus that height puts it at the bottom, and Introduce and Assign run only after the
        // window is configured.
        params.height = (int) getResources().getDimension(R.dimen.todaydialogsmall_height);
        params.y = DisplayManager.displayHeight(getActivity()) - params.height;
        params.width = dialogWidth;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        Introduce();
        Assign();
        FirebaseLogger.EnteredArea(getContext(), getClass().getSimpleName());
    }

    @Subscribe
    public void onEvent(DayDisplayerSelectedDateEvent e) {
        // Each selection is written to PageState, where the confirm button reads it, and to
        // TempContainer, and is rebroadcast as a DateSelectedEvent. The label shows day, month
        // name and year separated by spaces.
        PageState.getInstance().setHorizontalSelectedDate(e.date);
        EventBus.getDefault().post(new DateSelectedEvent(e.date));
        TempContainer.setSelectedDate(e.date);
        String s = String.valueOf(e.date.getPersianDay()) + " " + e.date.getPersianMonthName() + " " + String.valueOf(e.date.getPersianYear());
        ((FarsiTextView) rootView.findViewById(R.id.todayTextView)).setText(s);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration lasts only from onResume to onPause, so bus events arrive only while the
        // dialog is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(RetryEvent event) {
        // Shows the retry tag as a toast. An UpdateProfile retry sends a fresh UserChange with
        // this dialog as the receiver, and that receiver's OnSuccess and OnFailure below take no
        // action.
        Toaster.Toast(event.tag, getContext(), false);
        if (event.tag.equals("UpdateProfile"))
            Sinker.sync(getContext(), new UserChange(getContext()), this);
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    @Override
    public void OnSuccess(Object response) {

    }

    @Override
    public void OnFailure(Object response, String hint) {

    }

    /**
     * Static, and read and written by the scroll listener, the today click handler and their
     * delayed runnables.
     */
    static int mDx = 0;
    static boolean shouldStickyScroll = true;
    static int newWeekAfter = 0;

    final static int WEEK_BEFORE = 4;
    final static int WEEK_AFTER = 0;
    private static final double HEIGHT_CONSTANT = 7.0;
}
