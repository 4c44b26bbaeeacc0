/*
 * Shows and edits the user's weight for the selected date with two snapping number wheels, one for
 * whole kilograms starting at 30 and one for tenths. On resume and on each DateSelectedEvent, the
 * stored weights in ThisUser are searched for that date, and setWeight either scrolls the wheels
 * to the match or resets them. Before the wheels move to a new date, the reading left on them is
 * saved under lastLoadedDate in userWeights. A GetUserWeightsEvent is answered with that set plus
 * the current reading, and the static flags isFirstTime, changingAlpha and recycler2Lock are
 * shared by every instance of the fragment.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.NumberAdapter;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Events.DateSelectedEvent;
import android.padidar.madarsho.Events.GetUserWeightsEvent;
import android.padidar.madarsho.Events.UserWeightsEvent;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TodayWeightFragment extends Fragment {

    /**
     * Kilogram value of the whole-kg wheel at adapter position 2; getSelectedWeight maps position
     * p to p - 2 + 30, so position 42 reads 70.
     */
    static final int MIN_WEIGHT = 30;

    /**
     * Upper bound handed to the whole-kg NumberAdapter together with MIN_WEIGHT.
     */
    static final int MAX_WEIGHT = 201;

    /**
     * Fling speed thresholds in pixels per second, compared with the absolute vertical velocity to
     * pick how many items a fling moves.
     */
    static final int VELOCITY_6 = 1200;
    static final int VELOCITY_4 = 1000;
    static final int VELOCITY_3 = 900;
    static final int VELOCITY_2 = 700;

    View rootView;


    RecyclerView recycler1;

    RecyclerView recycler2;

    LinearLayoutManager layoutManager1;

    LinearLayoutManager layoutManager2;

    /**
     * Static, so shared by every instance; onResume sets it true, and the next setWeight call
     * clears it, which lets a null weight get past the early return and scroll both wheels to
     * position 2.
     */
    static boolean isFirstTime = true;

    /**
     * Last weight given to setWeight; an equal value passed again skips reloading the wheels.
     */
    private Float currentWeight = null;

    /**
     * Shared by both touch listeners so the kg label starts only one fade-out per gesture.
     */
    static boolean changingAlpha = false;

    static boolean recycler2Lock = false;

    /**
     * Date whose weight the wheels currently show; the wheels' reading is stored under it before
     * they move to another date.
     */
    private PersianCalendar lastLoadedDate;

    public static TodayWeightFragment newInstance() {
        TodayWeightFragment fragment = new TodayWeightFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Entries gathered for the reply to GetUserWeightsEvent, one per date; created on the first
     * add, so it is null until then.
     */
    HashSet<UserWeight> userWeights;

    public TodayWeightFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_purple_weight_today,
                container, false);

        // Introduce must run first, because Assign uses the recyclers and layout managers it sets.
        Introduce();
        Assign();
        ((IScreenTracker)getActivity().getApplication()).trackFragment("todayWeight");
        return rootView;
    }

    private void Introduce() {
        recycler1 = (RecyclerView) rootView.findViewById(R.id.recycler1);
        layoutManager1 = new LinearLayoutManager(this.getContext());
        recycler1.setLayoutManager(layoutManager1);

        recycler2 = (RecyclerView) rootView.findViewById(R.id.recycler2);
        layoutManager2 = new LinearLayoutManager(this.getContext());
        recycler2.setLayoutManager(layoutManager2);
    }

    private void Assign() {

        // Faster flings skip more items
        new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;
                int step;
                // Example: a vertical fling at -1100 px/s with item 50 centred gives step 8 and
                // target 42; below 700 px/s the step is 0, so the wheel settles on the centred
                // item.
                if (Math.abs(velocityY) > VELOCITY_6)
                    step = 11;
                else if (Math.abs(velocityY) > VELOCITY_4)
                    step = 8;
                else if (Math.abs(velocityY) > VELOCITY_3)
                    step = 4;
                else if (Math.abs(velocityY) > VELOCITY_2)
                    step = 2;
                else
                    step = 0;

                if (layoutManager.canScrollHorizontally())
                    targetPosition = velocityX > 0 ? position - step : position + step;
                // When both axes can scroll, the vertical result overwrites the horizontal one; a
                // negative vertical velocity moves toward lower positions.
                if (layoutManager.canScrollVertically())
                    targetPosition = velocityY < 0 ? position - step : position + step;

                // Clamping keeps a long fling near either end on the first or last item.
                if (targetPosition < 0)
                    targetPosition = 0;
                if (targetPosition >= layoutManager.getItemCount())
                    targetPosition = layoutManager.getItemCount() - 1;
                return targetPosition;
            }
        }.attachToRecyclerView(recycler1);

        new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;
                int step;
                // The tenths wheel uses smaller steps and never less than 1, so any fling moves
                // it: -950 px/s from position 5 gives step 3 and target 2.
                if (Math.abs(velocityY) > VELOCITY_6)
                    step = 6;
                else if (Math.abs(velocityY) > VELOCITY_4)
                    step = 4;
                else if (Math.abs(velocityY) > VELOCITY_3)
                    step = 3;
                else if (Math.abs(velocityY) > VELOCITY_2)
                    step = 2;
                else
                    step = 1;

                if (layoutManager.canScrollHorizontally())
                    targetPosition = velocityX > 0 ? position - step : position + step;
                if (layoutManager.canScrollVertically())
                    targetPosition = velocityY < 0 ? position - step : position + step;

                if (targetPosition < 0)
                    targetPosition = 0;
                if (targetPosition >= layoutManager.getItemCount())
                    targetPosition = layoutManager.getItemCount() - 1;
                return targetPosition;
            }
        }.attachToRecyclerView(recycler2);


        // The whole-kg wheel gets the range 30 to 201, and the tenths wheel 0 to 10.
        NumberAdapter numberAdapter1 = new NumberAdapter(this.getContext(), MIN_WEIGHT, MAX_WEIGHT, 1, 1, 1, true, 21, null, false, null);
        recycler1.setAdapter(numberAdapter1);

        NumberAdapter numberAdapter2 = new NumberAdapter(this.getContext(), 0, 10, 1, 1, 1, true, 19, null, false, null);
        recycler2.setAdapter(numberAdapter2);



        recycler2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // The lock ignores repeat settles for 300 ms.
                // Without a kg value, the tenths wheel is sent back to the top.
                if(newState == RecyclerView.SCROLL_STATE_SETTLING && !recycler2Lock){
                    recycler2Lock = true;
                    // recycler2Lock is static, so the 300 ms window is shared by all instances.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            recycler2Lock = false;
                        }
                    }, 300);


                    // A null reading comes from the kg wheel resting on position 1, and -1 from a
                    // position below 2.
                    if(getSelectedWeight()==null || getSelectedWeight()==-1){
                        recycler2.smoothScrollToPosition(0);
                    }
                }
            }
        });




        recycler1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_UP restores the kg label after 250 ms; any other event fades it out once,
                // guarded by changingAlpha.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            rootView.findViewById(R.id.kgLabel).animate().alpha(1);
                            changingAlpha = false;
                        }
                    }, 250);
                } else if(!changingAlpha){
                    changingAlpha = true;
                    rootView.findViewById(R.id.kgLabel).animate().alpha(0);
                }

                // Returning false leaves the event to the RecyclerView, so scrolling still works.
                return false;
            }
        });

        // Same label fade as on the kg wheel, using the same static flag.
        recycler2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            rootView.findViewById(R.id.kgLabel).animate().alpha(1);
                            changingAlpha = false;
                        }
                    }, 250);
                } else if(!changingAlpha){
                    changingAlpha = true;
                    rootView.findViewById(R.id.kgLabel).animate().alpha(0);
                }

                return false;
            }
        });
    }


    private HashSet<UserWeight> getUserWeights() {
        // Folds the reading for the currently selected date into the set before returning it; if
        // nothing was ever added and the reading is null or -1, the result is null.
        Float selectedWeight = getSelectedWeight();
        if(selectedWeight!=null && selectedWeight != -1)
            addToUserWeights(new UserWeight(PageState.getInstance().getHorizontalSelectedDate(), selectedWeight));

        return userWeights;
    }

    private Float getSelectedWeight(){
        // Position 1 at the top of the kg wheel means no weight is chosen.
        if(layoutManager1.findFirstCompletelyVisibleItemPosition() == 1){
            return null;
        } else{
            // Tenths come from the second wheel with the same offset of 2, clamped at 0: kg
            // position 42 and tenths position 7 give 40 + 30 + 0.5 = 70.5.
            float t = ((layoutManager2.findFirstCompletelyVisibleItemPosition()-2) * 1/10f);
            if(t<0) t=0;
            float t2 = (float)(layoutManager1.findFirstCompletelyVisibleItemPosition() - 2 + MIN_WEIGHT + t);

            // -1 marks a kg position below 2, whose value would fall under MIN_WEIGHT.
            if(t2 < MIN_WEIGHT) return  -1f;
            else return t2;
        }
    }

    public void setWeight(final Float weight){

        // Returns early when nothing would change: null after null outside the first call, or the
        // same weight again, which only updates lastLoadedDate.
        if(currentWeight == null && weight == null && !isFirstTime){
            return;
        } else if(currentWeight != null && currentWeight.equals(weight)) {
            lastLoadedDate = PageState.getInstance().getHorizontalSelectedDate();
            return;
        }

        currentWeight = weight;

        if(weight != null){

            // The wheels are hidden and reset before the delayed scrolls fade them back in at the
            // new value.
            recycler1.setAlpha(0);
            recycler2.setAlpha(0);

            recycler1.scrollToPosition(0);
            recycler2.scrollToPosition(0);

            // Saves what the wheels read under the date shown before this call, so an edit made on
            // that date is kept.
            if (lastLoadedDate != null && getSelectedWeight() != null && getSelectedWeight() != -1){
                addToUserWeights(new UserWeight(lastLoadedDate, getSelectedWeight()));
            }

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    recycler1.animate().alpha(1);
                    // Scrolls to the kg index plus 3: for 70.5, that is 40 + 3 = 43.
                    layoutManager1.smoothScrollToPosition(recycler1, null, (weight.intValue() - MIN_WEIGHT) + 3);
                }
            }, 150);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Starts 300 ms after the kg wheel; the tenths digit comes from the float's
                    // text, so 70.5 gives "5" and a scroll to 8, while text with no dot keeps val
                    // at 1.
                    String s = String.valueOf(weight);
                    int val = 1;

                    if (s.contains(".")) {
                        String[] split = s.split("\\.");
                        val = Integer.parseInt(split[1]);
                    }

                    recycler2.animate().alpha(1);
                    layoutManager2.smoothScrollToPosition(recycler2, null, val + 3);
                }
            }, 450);


            // The loaded weight itself is recorded for the newly selected date.
            lastLoadedDate  = PageState.getInstance().getHorizontalSelectedDate();
            addToUserWeights(new UserWeight(lastLoadedDate, weight));
            isFirstTime = false;
        } else {
            lastLoadedDate = PageState.getInstance().getHorizontalSelectedDate();
            // With no stored weight, the first call after resume moves both wheels to position 2;
            // later calls send them to the top after 200 ms, but only when the kg wheel has a
            // non-null reading.
            if(isFirstTime){
                isFirstTime = false;
                recycler1.smoothScrollToPosition(2);
                recycler2.smoothScrollToPosition(2);
            } else if(getSelectedWeight()!= null) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        recycler1.smoothScrollToPosition(0);
                        recycler2.smoothScrollToPosition(0);
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events arrive only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared flag and loads the selected date by a direct call before registering,
        // so this load does not wait for a posted event.
        isFirstTime = true;
        onEvent(new DateSelectedEvent(PageState.getInstance().getHorizontalSelectedDate()));
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(GetUserWeightsEvent event) {
        // The reply carries getUserWeights, which may be null.
        EventBus.getDefault().post(new UserWeightsEvent(getUserWeights()));
    }

    @Subscribe
    public void onEvent(DateSelectedEvent event) {
        boolean hasWeight = false;
        // A missing weights list, or no entry for the date, clears the wheels through
        // setWeight(null).
        if(ThisUser.getInstance().user.weights != null) {

            // Pregnant users' entries are matched by getDate() against the calendar object, and
            // others by comparing the date string with the calendar's toString; the first match
            // wins.
            if (ThisUser.getInstance().isPregnant()) {
                for (UserWeight weight : ThisUser.getInstance().user.weights) {
                    if (weight.getDate().equals(event.datePersianCalendar)) {
                        hasWeight = true;
                        setWeight(weight.weight);
                        break;
                    }
                }
            } else {
                for (UserWeight weight : ThisUser.getInstance().user.weights) {
                    if (weight.date != null && event.datePersianCalendar != null && weight.date.equals(event.datePersianCalendar.toString())) {
                        hasWeight = true;
                        setWeight(weight.weight);
                        break;
                    }
                }
            }
            if(!hasWeight)
                setWeight(null);
        } else {
            setWeight(null);
        }
    }

    private void addToUserWeights(UserWeight userWeight){
        if(userWeights == null)
            userWeights = new HashSet<>();

        boolean isNew = true;
        // Every entry with an equal date gets the new weight in place; only a date not yet present
        // is added and reported to MyAppSeeHelper.
        for(UserWeight tmpUserWeight: userWeights){
            if(tmpUserWeight.date.equals(userWeight.date)){
                tmpUserWeight.weight = userWeight.weight;
                isNew = false;
            }
        }
        if(isNew) {
            MyAppSeeHelper.enteredDailyData("weight");
            userWeights.add(userWeight);
        }
    }

}
