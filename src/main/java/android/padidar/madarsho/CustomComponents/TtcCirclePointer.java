/*
 * Draws a ring control on which a draggable pointer picks a day of the user's cycle and shows that
 * date's day and Persian month. Touches become a 0–360 angle around the layout centre, and the
 * pointer's ArcLayout angle is set to 450 minus that angle. A DegreeToDayTask turns the ArcLayout
 * angle into a day offset from the last period at cycle / 328 days per degree. It stores the date
 * in PageState and tells the linked TtcCircle which phase to show. setLmpDate uses the inverse
 * scale to place both pointers at today. setTtcCircle has to run before a task completes, because
 * onPostExecute calls mTtcCircle.
 */
package android.padidar.madarsho.CustomComponents;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.ViewModels.DegreeToDayView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ogaclejapan.arclayout.ArcLayout;

import java.util.Calendar;

public class TtcCirclePointer extends RelativeLayout {

    /**
     * pointer is the draggable marker and todayPointer marks today; both sit in arcLayout,
     * positioned through LayoutParams.angle.
     */
    View pointer;
    TextView dayTextView, monthTextView;
    /**
     * Rotation of the linked TtcCircle, copied in setTtcCircle and added to both ovulation bounds.
     */
    int mRotationAngle;
    PersianCalendar selectedDay;
    View todayPointer;
    TtcCircle mTtcCircle;
    ArcLayout arcLayout;
    /**
     * Touch angles strictly between 88 and 120 degrees, counter-clockwise from the positive x
     * axis, are rejected; the phase constants below are compared with ArcLayout angles instead.
     */
    static final int STARTING_ANGLE = 88;
    static final int END_ANGLE = 120;
    static final int PERIOD_END = 60;
    static final int OVULATION_START = 130;
    static final int OVULATION_END = 200;
    static final int PMS_START = 300;

    /**
     * Day offset from the most recent task, -1 before any; a task that gets the same offset
     * returns null, so the UI is not updated again.
     */
    int cachedDay = -1;



    public TtcCirclePointer(Context context) {
        super(context);
        init(context);
    }

    public TtcCirclePointer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TtcCirclePointer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TtcCirclePointer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Moves both pointers to ArcLayout angle 350 without updating the texts or running a task.
     */
    public void setSurpassed() {
        ArcLayout.LayoutParams lp = (ArcLayout.LayoutParams) todayPointer.getLayoutParams();
        lp.angle = 350;
        todayPointer.setLayoutParams(lp);
        lp = (ArcLayout.LayoutParams) pointer.getLayoutParams();
        lp.angle = 350;
        pointer.setLayoutParams(lp);


    }

    /**
     * Inflates the layout into this view and shows today's day and Persian month name before the
     * pointer moves.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rl = inflater.inflate(R.layout.ttc_circle_pointer, this, true);
        selectedDay = TodayHelper.getToday();
        pointer = rl.findViewById(R.id.pointer);
        todayPointer = rl.findViewById(R.id.todayPointer);
        dayTextView = (TextView) rl.findViewById(R.id.dayTextView);
        monthTextView = (TextView) rl.findViewById(R.id.monthTextView);

        dayTextView.setText(String.valueOf(TodayHelper.getToday().getPersianDay()));
        monthTextView.setText(TodayHelper.getToday().getPersianMonthName());

        selectedDay = TodayHelper.getToday();
        arcLayout = (ArcLayout) rl.findViewById(R.id.arc_layout);
        arcLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                float xh, ya, ang;

                xh = event.getX() - (arcLayout.getWidth() / 2); // this toching x position minus half of this panel = x
                // position of the pointer
                ya = (arcLayout.getHeight() / 2) - event.getY(); // half of this panel height minus this touching event
                // y position = the y position of the pointer(ya)
                ang = (float) (Math.atan(ya / xh) * 57.29577951308232); // convert arctg to angle in degree
                if (ya < 0 && xh < 0 || (xh < 0 && ya > 0)) {// if x is negative the pointer is in the second or
                    // third quarter
                    ang += 180; // so angle should be increased in 180
                } else {
                    // if the touching event is in the first or fourth quarter then
                    if (xh > 0 && ya < 0) {// if x is positive and y is negative then it is in fourth quarter and the
                        // negative angle is moved into 0..360
                        ang += 360;
                    }
                    // nothing had to be done incase of the case that y is positive and x is positive, it is in the first
                    // quarter
                }
                // For example, a touch at ang = 100 falls in the dead zone; returning false leaves
                // the event unhandled.
                if (ang > STARTING_ANGLE && ang < END_ANGLE) {
                    return false;
                }
                // Angles below 90 are lifted by 360, so 450 - ang stays between 2 and 330; for
                // example, ang 30 becomes 390 and maps to ArcLayout angle 60.
                if (ang < 90)
                    ang += 360;
                // On release, the pointer animates from its current angle to the touched one over
                // 200 ms, and the day task runs 150 ms later with the final angle.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    final ArcLayout.LayoutParams lp = (ArcLayout.LayoutParams) pointer.getLayoutParams();
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(lp.angle, 450 - ang);

                    // Copied into a final local so that the delayed runnable can read it.
                    final float finalNewAngle = ang;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            new DegreeToDayTask().execute((int) (450 - finalNewAngle));
                        }
                    }, 150);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame writes the animated angle back through setLayoutParams so
                            // that ArcLayout repositions the pointer.
                            lp.angle = (float) animation.getAnimatedValue();
                            pointer.setLayoutParams(lp);
                        }
                    });

                    valueAnimator.setDuration(200);
                    valueAnimator.start();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    ArcLayout.LayoutParams layoutParams = (ArcLayout.LayoutParams) pointer.getLayoutParams();
                    // Ignores a drag whose new ArcLayout angle (450 - ang) is more than 45 degrees
                    // from the current one, which keeps the pointer from jumping across the ring;
                    // for example, a current angle of 100 and ang 300 gives |100 - 450 + 300| =
                    // 50, which is rejected.
                    if (Math.abs((layoutParams.angle - 450) + ang) > 45) {
                        return true;
                    }
                    layoutParams.angle = 450 - (ang);
                    pointer.setLayoutParams(layoutParams);
                    // A task starts for every accepted move event; offsets that repeat are
                    // filtered out through cachedDay.
                    new DegreeToDayTask().execute((int) layoutParams.angle);

                }
                return true; // indicate event was handled

            }
        });

    }


    /**
     * Links the circle this pointer drives and copies its rotation. After 500 ms the circle is
     * shown the number of days from the last period to today, and any exception is ignored.
     */
    public void setTtcCircle(final TtcCircle ttcCircle) {
        mTtcCircle = ttcCircle;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ttcCircle.displayDay(TodayHelper.getToday().getDifferenceInDays(ThisUser.getInstance(getContext()).user.getLastPeriod()));
                } catch (Exception ignored) {
                }
            }
        }, 500);
        mRotationAngle = ttcCircle.getRotationAngle();
    }

    /**
     * Places both pointers at today's angle: days since the last period times 328 / cycle,
     * truncated, plus 5. For example, 10 days into a 32-day cycle gives 10 × 10.25 = 102, plus 5 =
     * 107.
     */
    public void setLmpDate() {
        int degree = (int) (TodayHelper.getToday().getDifferenceInDays(
                ThisUser.getInstance().user.getLastPeriod())
                * (328f / ThisUser.getInstance().user.cycle));
        degree += 5;
        ArcLayout.LayoutParams params = (ArcLayout.LayoutParams) pointer.getLayoutParams();
        params.angle = degree;
        pointer.setLayoutParams(params);

        ArcLayout.LayoutParams params2 = (ArcLayout.LayoutParams) todayPointer.getLayoutParams();
        params2.angle = degree;
        todayPointer.setLayoutParams(params2);
    }

    /**
     * Converts an ArcLayout angle into a date off the UI thread; onPostExecute then updates the
     * texts and the circle's phase.
     */
    public class DegreeToDayTask extends AsyncTask<Integer, Void, DegreeToDayView> {
        @Override
        protected DegreeToDayView doInBackground(Integer... integers) {

            // Angle × cycle / 328, truncated; for example, angle 107 with cycle 32 gives 107 ×
            // 0.0976 ≈ 10.44, so day 10.
            int dayCount = (int) (integers[0] * (ThisUser.getInstance().user.cycle / 328f));
            if (cachedDay != dayCount) {
                // Stores the date dayCount days after the last period in the shared PageState.
                PageState.getInstance().ttcSelectedDate = ThisUser.getInstance().user
                        .getLastPeriod().addPersianDateToClone(Calendar.DAY_OF_YEAR, dayCount);

                cachedDay = dayCount;

                DegreeToDayView degreeToDayView = new DegreeToDayView();
                degreeToDayView.dayText = String.valueOf(PageState.getInstance().ttcSelectedDate.getPersianDay());
                degreeToDayView.monthText = PageState.getInstance().ttcSelectedDate.getPersianMonthName();
                // displayDay is recomputed from the stored date rather than taken from dayCount.
                degreeToDayView.displayDay = PageState.getInstance().ttcSelectedDate.getDifferenceInDays(ThisUser.getInstance().user.getLastPeriod());
                degreeToDayView.degree = integers[0];
                return degreeToDayView;
            }
            return null;
        }

        @Override
        protected void onPostExecute(DegreeToDayView degreeToDayView) {
            // Null means the day offset matched the previous task, so nothing is redrawn.
            if (degreeToDayView == null)
                return;

            super.onPostExecute(degreeToDayView);
            mTtcCircle.displayDay(degreeToDayView.displayDay);
            dayTextView.setText(degreeToDayView.dayText);
            monthTextView.setText(degreeToDayView.monthText);
            // The phase comes from the ArcLayout angle, and the ovulation window moves with the
            // circle's rotation. With rotation 0: period below 60, none for 60–129, ovulation for
            // 130–199, none for 200–299, and pms from 300.
            if (degreeToDayView.degree < PERIOD_END) {
                mTtcCircle.period();
            } else if (degreeToDayView.degree < mRotationAngle + OVULATION_START) {
                mTtcCircle.none();
            } else if (degreeToDayView.degree < mRotationAngle + OVULATION_END) {
                mTtcCircle.ovulation();
            } else if (degreeToDayView.degree < PMS_START) {
                mTtcCircle.none();
            } else {
                mTtcCircle.pms();
            }
        }
    }
}
