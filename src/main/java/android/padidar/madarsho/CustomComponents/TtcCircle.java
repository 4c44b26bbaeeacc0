/*
 * Shows a fertility-cycle wheel: a center circle with a day count and a milestone label, indicator
 * shapes rotated to fit the user's cycle length, and a TtcCirclePointer that receives a reference
 * back to this view. displayDay finds the next milestone on a background task and writes the
 * texts. period, ovulation, none and pms each swap the center circle's image with a short fade,
 * skipping when that state is already set. reset rotates the indicators from the cycle length, and
 * checkIfPeriodSurpassed marks the pointer from the last-period date. currentState and
 * rotationAngle are static and shared by all instances.
 */
package android.padidar.madarsho.CustomComponents;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.padidar.madarsho.Events.MenuItemTappedEvent2;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.ViewModels.NavigationMenuItem;
import android.padidar.madarsho.ViewModels.TtcMilestoneViewModel;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TtcCircle extends RelativeLayout {

    View layout;

    TextView daysUntilTextView;
    TextView milestoneTextView;
    final String untill = getResources().getString(R.string.untill);
    ImageView centerCircle;
    View infoView;
    TtcCirclePointer pointer;
    final float K = 3.5f;

    public TtcCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public TtcCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TtcCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TtcCircle(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        layout = LayoutInflater.from(context).inflate(R.layout.ttc_circle, this, true);

        ((MaskableFrameLayout) layout.findViewById(R.id.frm_mask_animated)).setMask(R.drawable.wheel_perimiter);


        pointer = (TtcCirclePointer) layout.findViewById(R.id.ttcCirclePointer);
        infoView = layout.findViewById(R.id.info);
        daysUntilTextView = (TextView) layout.findViewById(R.id.daysText);
        milestoneTextView = (TextView) layout.findViewById(R.id.milestoneText);
        centerCircle = (ImageView) layout.findViewById(R.id.centerCircle);

        // Tapping the center posts a menu-item event carrying the calendar drawable.
        layout.findViewById(R.id.centerRelative).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MenuItemTappedEvent2(new NavigationMenuItem(R.drawable.calendar, "تقویم")));
            }
        });

        // -1 matches none of the four state codes, so the first state call always animates.
        currentState = -1;
        reset();
        // reset runs before the pointer is given this view, so the pointer's date is set first.
        pointer.setTtcCircle(this);


    }

    /**
     * The milestones from getTtcMilestones are in ascending day order for any cycle. The task
     * returns the first one on or after the day, or the last one if the day is beyond all of them.
     */
    public class DisplayDayTask extends AsyncTask<Integer, Void, TtcMilestoneViewModel> {

        int mDay;

        @Override
        protected TtcMilestoneViewModel doInBackground(Integer... params) {
            // The day is kept on the task so that onPostExecute can compute the difference.
            mDay = params[0];
            for (TtcMilestoneViewModel ttcMilestoneViewModel : getTtcMilestones(ThisUser.getInstance().user.cycle)) {
                if (ttcMilestoneViewModel.day >= mDay)
                    return ttcMilestoneViewModel;
            }

            return getTtcMilestones(ThisUser.getInstance().user.cycle).get(getTtcMilestones(ThisUser.getInstance().user.cycle).size() - 1);
        }

        @Override
        protected void onPostExecute(TtcMilestoneViewModel ttcMilestoneViewModel) {
            super.onPostExecute(ttcMilestoneViewModel);

            // Example for cycle 28 (milestones 9, 13 and 28): day 11 returns 13, so daysUntil is
            // 2. Day 30 returns 28, so daysUntil is -2 and the day number is shown instead. The
            // last two branches write the same texts.
            int daysUntil = ttcMilestoneViewModel.day - mDay;
            if (daysUntil < 0) {
                String text = "روز " + mDay;
                daysUntilTextView.setText(text);
                milestoneTextView.setText("دوره عادت ماهانه");
            } else if (daysUntil == 0) {
                daysUntilTextView.setText("امروز");
                milestoneTextView.setText(ttcMilestoneViewModel.title);
            } else if (daysUntil < 12) {
                daysUntilTextView.setText(String.valueOf(daysUntil) + " روز");
                String text = untill + " " + ttcMilestoneViewModel.title;
                milestoneTextView.setText(text);
            } else {
                daysUntilTextView.setText(String.valueOf(daysUntil) + " روز");
                String text = untill + " " + ttcMilestoneViewModel.title;
                milestoneTextView.setText(text);
            }
        }
    }

    public void displayDay(int day) {
        DisplayDayTask displayDayTask = new DisplayDayTask();
        displayDayTask.execute(day);
    }

    /**
     * Milestone days are 19 and 15 days before the cycle length, then the cycle length itself. For
     * example, cycle 28 gives 9, 13 and 28.
     */
    public static ArrayList<TtcMilestoneViewModel> getTtcMilestones(int cycle) {
        ArrayList<TtcMilestoneViewModel> ttcMilestoneViewModels = new ArrayList<>();

        ttcMilestoneViewModels.add(new TtcMilestoneViewModel((cycle - 18) - 1, "شروع روزهای باروری"));
        ttcMilestoneViewModels.add(new TtcMilestoneViewModel((cycle - 14) - 1, "روز تخمک گذاری"));
        ttcMilestoneViewModels.add(new TtcMilestoneViewModel((cycle), "آغاز پریود بعدی"));
        return ttcMilestoneViewModels;
    }


    /**
     * State codes stored in currentState and compared against the numeric literals in the four
     * state methods.
     */
    final static int PERIOD = 1;
    final static int OVULATION = 2;
    final static int NONE = 3;
    final static int PMS = 4;

    static float currentState;

    /**
     * Fades to 0.8 alpha over 120 ms, then swaps the image after 120 ms and fades back.
     * currentState is set at once, so repeat calls during the fade return early.
     */
    public void period() {
        if (currentState == 1)
            return;  // already period
        currentState = PERIOD;
        centerCircle.animate().alpha(0.8f).setDuration(120);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                centerCircle.setImageResource(R.drawable.ovalshapelightred);
                centerCircle.animate().alpha(1).setDuration(120).setListener(null);
            }
        };
        handler.postDelayed(runnable, 120);


    }

    /**
     * Same fade-and-swap pattern as period, using the blue drawable.
     */
    public void ovulation() {
        if (currentState == 2)
            return;  // already ovulation
        currentState = OVULATION;
        centerCircle.animate().alpha(0.8f).setDuration(120);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                centerCircle.setImageResource(R.drawable.ovalshapelightblue);
                centerCircle.animate().alpha(1).setDuration(120).setListener(null);
            }
        };
        handler.postDelayed(runnable, 120);


    }

    /**
     * Same pattern, using the purple drawable.
     */
    public void none() {
        if (currentState == 3)
            return;  // already none
        currentState = NONE;
        centerCircle.animate().alpha(0.8f).setDuration(120);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                centerCircle.setImageResource(R.drawable.ovalshapelightpurple);
                centerCircle.animate().alpha(1).setDuration(120).setListener(null);
            }
        };
        handler.postDelayed(runnable, 120);


    }

    /**
     * Same pattern, using the white drawable.
     */
    public void pms() {
        if (currentState == 4)
            return;  // already pms
        currentState = PMS;
        centerCircle.animate().alpha(0.8f).setDuration(120);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                centerCircle.setImageResource(R.drawable.ovalshapelightwhite);
                centerCircle.animate().alpha(1).setDuration(120).setListener(null);
            }
        };
        handler.postDelayed(runnable, 120);


    }

    /**
     * Set by reset. getRotationAngle truncates it to an int.
     */
    static float rotationAngle;

    public int getRotationAngle() {
        return (int) rotationAngle;
    }

    /**
     * Example with cycle 28 and minCycle 21: forDegree is 7 and cycleDegree is 328/28 ≈ 11.714.
     * The base (int)(7 * 11.714) is 82, then 82 - 70 - 7*3.5 - 11.714 ≈ -24.21 degrees.
     */
    public void reset() {

        pointer.setLmpDate();

        float forDegree = ThisUser.getInstance().user.cycle.intValue() - ApplicationData.getInstance().getConstants(getContext()).minCycle;
        float cycleDegree = 328F / ThisUser.getInstance().user.cycle.intValue();
        rotationAngle = (int) (forDegree * cycleDegree);
        rotationAngle -= 70;

        rotationAngle -= forDegree * 3.5f;
        rotationAngle -= cycleDegree;

        // Both indicator shapes get the same rotation.
        layout.findViewById(R.id.periodShape2).setRotation(rotationAngle);
        layout.findViewById(R.id.ovulationIndicatorRelative).setRotation(rotationAngle);

    }

    public void checkIfPeriodSurpassed() {
        int cycle = ThisUser.getInstance().user.cycle;
        if (cycle == 0) {  // fall back to the maximum cycle length
            cycle = ApplicationData.getInstance().getConstants(getContext()).maxCycle;

        }

        // The last period's day difference to today, plus the cycle length. A negative sum, for
        // example -35 + 28 = -7, marks the pointer as surpassed.
        int diff = ThisUser.getInstance().user.getLastPeriod().getDifferenceInDays(TodayHelper.getToday());
        diff += cycle;

        if (diff < 0) {
            setSurpassed();
        }
    }

    /**
     * Delegates to the pointer, which draws the surpassed state.
     */
    private void setSurpassed() {
        pointer.setSurpassed();
    }

}
