/*
 * Edits the last period date, the checkbox read by isTtc and the cycle length, and saves them when
 * a save event arrives. onViewCreated fills the date text from the stored user, then sets up a
 * horizontal number picker with velocity-scaled snapping. The date button opens a Persian date
 * picker, and onDateSet stores the chosen date in mSelectedDate. While resumed, the fragment
 * listens on the EventBus for SabtTapped, builds the change and hands it to Sinker.sync with
 * itself as receiver. OnSuccess then runs twice in order: first for the UserChange, which starts a
 * User fetch, then for the fetched User, which posts SabtedEvent and leaves the screen.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Activities.FillLmpActivity;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Adapters.NumberAdapter;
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
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.PregnancyHelper;
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileHealthTtc extends Fragment implements IRemoteDataReceiver, DatePickerDialog.OnDateSetListener {

    /**
     * Date that will be saved as the last period. Null means nothing is chosen yet, and the save
     * handler then refuses and reports failure. It is filled from the stored user on view creation
     * unless she is pregnant, and replaced by onDateSet.
     */
    PersianCalendar mSelectedDate;
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    NumberAdapter adapter;

    /**
     * True from the first non-UP touch until 250 ms after the finger lifts. This stops the
     * fade-out of the picker label from restarting on every move event.
     */
    boolean isChangingAlpha;
    /**
     * Fling speed thresholds; each suffix is the number of items a faster fling skips. Comparisons
     * are strict, so a fling of exactly 2000 still moves one item.
     */
    final static int VELOCITY_2 = 2000;
    final static int VELOCITY_3 = 2500;
    final static int VELOCITY_4 = 3000;
    final static int VELOCITY_6 = 4000;
    final static int VELOCITY_10 = 5200;

    /**
     * Status the user had when the view was created. The field is static, so every instance shares
     * it.
     */
    static int oldStatus;
    public static ProfileHealthTtc newInstance() {
        ProfileHealthTtc fragment = new ProfileHealthTtc();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_purple_profile_health_ttc, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        final IScreenTracker screenTracker = (IScreenTracker) getActivity().getApplication();
        screenTracker.trackFragment("profileHealthTtc");
        oldStatus = ThisUser.getInstance().user.status;
        if(ThisUser.getInstance().user.getLastPeriod()!=null) {
            mSelectedDate = ThisUser.getInstance().user.getLastPeriod();
            // A pregnant user's stored date is not offered as a pre-fill. The field is cleared, so
            // saving requires a fresh pick from the date dialog.
            if (ThisUser.getInstance().isPregnant()||mSelectedDate==null)
            {
                mSelectedDate=null;
                ((TextView) rootView.findViewById(R.id.dateText)).setText("?");

            }
            else {
                ((TextView) rootView.findViewById(R.id.dateText)).setText(mSelectedDate.toMadarshoString());
                // The checkbox is set from stored state only when a usable date exists; otherwise
                // it keeps its layout default.
                CheckBox ttcCheckBox = ((CheckBox) rootView.findViewById(R.id.checkbox));
                ttcCheckBox.setChecked(ThisUser.getInstance().isTtc());
            }
        }
        else
            ((TextView) rootView.findViewById(R.id.dateText)).setText("?");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // Horizontal orientation matters because the snap helper below takes its step count from
        // velocityX alone.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

                // Snapping is measured from the item nearest the centre; if none is laid out,
                // there is no target.
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;

                // faster flings skip more items
                int max = Math.abs(velocityX) > VELOCITY_10 ? 10 :
                        Math.abs(velocityX) > VELOCITY_6 ? 6 :
                                Math.abs(velocityX) > VELOCITY_4 ? 4 :
                                        Math.abs(velocityX) > VELOCITY_3 ? 3 :
                                                Math.abs(velocityX) > VELOCITY_2 ? 2 : 1;

                // Only this branch applies on the horizontal manager. A negative velocity moves
                // back by max items, a positive one forward.
                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0)
                        targetPosition = position - max;
                    else
                        targetPosition = position + max;
                }

                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0)
                        targetPosition = position - max;
                    else
                        targetPosition = position + max;
                }

                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;

                // The target is clamped to the item range. For example, at position 2 a fling of
                // -4500 gives max 6, and the target of -4 is clamped to 0.
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                return targetPosition;
            }
        };
        linearSnapHelper.attachToRecyclerView(recyclerView);
        // The range passed starts one below minCycle and ends one above maxCycle. The offsets used
        // when scrolling below and when saving in onEvent are tied to this lower bound.
        adapter = new NumberAdapter(getContext(),android.padidar.madarsho.Singletons.ApplicationData.getInstance().getConstants(getContext()).minCycle-1, android.padidar.madarsho.Singletons.ApplicationData.getInstance().getConstants(getContext()).maxCycle+1, 1f, 1, 1, false, 1, ContextCompat.getColor(getContext(), R.color.lightPurple), true,null);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Any non-UP event fades the label out once. Lifting the finger schedules the
                // fade-in and clears the guard after 250 ms.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.pickerLabel).animate().alpha(1f);
                            isChangingAlpha = false;
                        }
                    }, 250);

                } else if (!isChangingAlpha) {
                    isChangingAlpha = true;
                    rootView.findViewById(R.id.pickerLabel).animate().alpha(0f);
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // and flings.
                return false;
            }
        });

        // The scroll is delayed 300 ms and reads the user when it runs. A missing user, a null
        // cycle or a zero cycle all scroll to position 9. Otherwise the target is cycle + 3 -
        // minCycle; with minCycle 21 and cycle 28 that is position 10.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (ThisUser.getInstance().user == null || ThisUser.getInstance().user.cycle == null || ThisUser.getInstance().user.cycle == 0)
                    recyclerView.smoothScrollToPosition(3 + 6);
                else
                    recyclerView.smoothScrollToPosition(ThisUser.getInstance().user.cycle + 3 - android.padidar.madarsho.Singletons.ApplicationData.getInstance().getConstants(getContext()).minCycle);
            }
        }, 300);
        rootView.findViewById(R.id.enterDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickerDialog datePickerDialog;
                // With no last period, or when pregnant, the dialog opens on today; otherwise it
                // opens on the stored last period.
                if(ThisUser.getInstance().user.getLastPeriod()==null||ThisUser.getInstance().isPregnant())
                    datePickerDialog = DatePickerDialog.newInstance(ProfileHealthTtc.this, TodayHelper.getToday().getPersianYear(), TodayHelper.getToday().getPersianMonth(), TodayHelper.getToday().getPersianDay(),"آخرین تاریخ قاعدگی");
                else
                    datePickerDialog = DatePickerDialog.newInstance(ProfileHealthTtc.this, ThisUser.getInstance().user.getLastPeriod().getPersianYear(), ThisUser.getInstance().user.getLastPeriod().getPersianMonth(), ThisUser.getInstance().user.getLastPeriod().getPersianDay(),"آخرین تاریخ قاعدگی");

                // The selectable range is always computed from today with -35, whatever day the
                // dialog opens on.
                datePickerDialog.setSelectableDays(PregnancyHelper.getSelectableDays(TodayHelper.getToday().getPersianYear(),TodayHelper.getToday().getPersianMonth(),TodayHelper.getToday().getPersianDay(),-35));

                // The tag lookup keeps repeated taps from stacking a second dialog on the
                // activity's fragment manager.
                if (getActivity().getFragmentManager().findFragmentByTag("tag1") == null)
                    datePickerDialog.show(getActivity().getFragmentManager(), "tag1");

            }
        });


    }

    @Override
    public void OnSuccess(Object context) {

        // A UserChange success means the server accepted the edit. The action is logged, then a
        // fresh User is fetched with this fragment as receiver, which brings control back here
        // with a User.
        if(context instanceof UserChange) {
            new ActionView(ActionEnum.ChangeProfileHealth, null, null).Log();
            new User(this.getContext()).Fetch(this,true, getActivity());
        }
        if(context instanceof User) {
            // The refreshed user triggers SabtedEvent. Inside MainActivity only the theme is
            // reset; in every other host the app slides to MainActivity.
            EventBus.getDefault().post(new SabtedEvent());
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).resetTheme();
            } else if (getActivity() instanceof FillLmpActivity) {
                Navigator.ChangeActivitySlide(getActivity(),MainActivity.class,null,null,true,true,false);
            } else
                Navigator.ChangeActivitySlide(getActivity(),MainActivity.class,null,null,true,true,false);
        }

    }

    @Override
    public void OnFailure(Object context, String message) {

        if(context instanceof UserChange) {
            // The toast appears only for a failed UserChange, but SabtedEvent(false) is posted for
            // any failure, including a failed fetch.
            Toaster.Toast("خطا در ثبت اطلاعات", getContext(), true);
        }
        EventBus.getDefault().post(new SabtedEvent(false));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // Only the field and the label change here; nothing reaches the server until SabtTapped.
        mSelectedDate = new PersianCalendar();
        mSelectedDate.setPersianDate(year,monthOfYear, dayOfMonth);
        ((TextView) rootView.findViewById(R.id.dateText)).setText(mSelectedDate.toMadarshoString());
    }

    @Override
    public boolean isIrrelevant() {
        // Always reports the receiver as relevant, even after the fragment detaches.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing on pause pairs with the subscribe in onResume, so save taps are handled
        // only while this screen is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(SabtTapped event) {
        // Acts only when the profile pager is on its first page; otherwise the event is ignored
        // here.
        if(ProfileFragment.getViewPagerPosition()==0) {
            if (mSelectedDate == null) {
                // Failure is posted 200 ms after the toast rather than at once.
                Toaster.Toast("لطفا تاریخ آخرین قاعدگی را مشخص فرمایید", getContext(), true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SabtedEvent(false));
                    }
                }, 200);

            }
            else {
                // The change carried by the event is reused when present, so fields other handlers
                // set on it are kept. Missing parts are created.
                if (event.userChange == null)
                    event.userChange = new UserChange(getContext());
                if (event.userChange.added == null)
                    event.userChange.added = new User(getContext());

                // A checked box saves status 2, an unchecked one status 3.
                event.userChange.added.status = ((CheckBox) rootView.findViewById(R.id.checkbox)).isChecked() ? 2 : 3;
                event.userChange.added.lastPeriod = mSelectedDate.toString();
                event.userChange.added.periods = new HashSet<>();
                event.userChange.added.periods.add(mSelectedDate.toString());
                // The cycle comes from the first fully visible item: position + minCycle - 1. With
                // minCycle 21 and position 7, the cycle is 27.
                event.userChange.added.cycle = linearLayoutManager.findFirstCompletelyVisibleItemPosition() + android.padidar.madarsho.Singletons.ApplicationData.getInstance().getConstants(getContext()).minCycle-1;
                // Analytics report a status change; only if the status is unchanged do they report
                // a changed last period. They never report both.
                if (!event.userChange.added.status.equals(ThisUser.getInstance().user.status))
                    MyAppSeeHelper.updatePregnancyStatus(event.userChange.added.status);
                else if(!event.userChange.added.lastPeriod.equals(ThisUser.getInstance().user.lastPeriod))
                    MyAppSeeHelper.updateLmp();
                // The result comes back through OnSuccess or OnFailure on this fragment.
                Sinker.sync(getContext(), event.userChange, this);
            }
        }
    }


}
