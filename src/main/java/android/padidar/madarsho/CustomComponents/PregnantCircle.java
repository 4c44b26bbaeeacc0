/*
 * Draws a pregnancy-week wheel: a pointer on an ArcLayout that the user taps or drags around a
 * circle, with center text showing the selected week and the days remaining. The week range comes
 * from remote config into static fields, and getAngleFromWeek and getWeekFromAngle split one full
 * turn evenly across those weeks. A touch becomes an angle, moves the pointer, and
 * getWeekFromAngle writes the chosen week into PageState.selectedWeek. setWeekTask then reads that
 * week, builds the labels off the UI thread and applies them in onPostExecute, and
 * PregnantCirclePointerChangedEvent is posted 250 ms later. syncWeek places the pointer back from
 * PageState.
 */
package android.padidar.madarsho.CustomComponents;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.padidar.madarsho.Events.PregnantCircleCenterTapped;
import android.padidar.madarsho.Events.PregnantCirclePointerChangedEvent;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.NumberHelper;
import android.padidar.madarsho.Utility.TextHelper;
import android.padidar.madarsho.ViewModels.SetWeekViewModel;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.r21nomi.androidrpinterpolator.Easing;
import com.github.r21nomi.androidrpinterpolator.RPInterpolator;
import com.ogaclejapan.arclayout.ArcLayout;

import org.greenrobot.eventbus.EventBus;

public class PregnantCircle extends RelativeLayout {


    View layout;
    TextView pointerWeekTextView;
    TextView weekNumberTextView;
    TextView milestoneTextView;
    RecyclerView weekRecycler;
    /**
     * Set to -1 until the first touch measures arcLayout. Being static, the measured center is
     * kept for every later instance.
     */
    static float halfHeight = -1;
    static float halfWidth = -1;
    /**
     * During a drag, the pointer only follows the finger while the finger's angle is within this
     * many degrees of the pointer's current angle.
     */
    private static final float MOVE_THRESHOLD_ANGLE = 35;
    View pointer;
    TextView dayTextView;
    /**
     * The touch angle at ACTION_DOWN, compared at ACTION_UP to tell a tap (drift under 10 degrees)
     * from a drag.
     */
    int downDegree;
    /**
     * Static and overwritten by every init. The wheel covers maxWeek - minWeek + 1 weeks, and both
     * angle conversions divide by that count.
     */
    static int maxWeek;
    static int minWeek;
    /**
     * Last week computed by getWeekFromAngle. It starts at -1, which no computed week equals, so
     * the first computation always updates the text and PageState.
     */
    static int cachedResult = -1;
    /**
     * Degrees per radian (180 / pi), used to turn the atan result into degrees.
     */
    final double theNumber = 57.29577951308232;

    final String mWeek = getResources().getString(R.string.week);

    ArcLayout arcLayout;

    public PregnantCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public PregnantCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PregnantCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PregnantCircle(Context context) {
        super(context);
        init(context);
    }

    public void wiggle() {
        YoYo.with(Techniques.Tada)
                .playOn(layout.findViewById(R.id.weekpointer));
    }

    public void syncedWeek() {
        layout.findViewById(R.id.circularSeekBar).animate().alpha(1).setDuration(190);
    }

    public void setAdapter(RecyclerView recyclerView) {
        weekRecycler = recyclerView;
    }

    private void init(Context context) {
        layout = LayoutInflater.from(context).inflate(R.layout.pregnant_circle, this, true);

        CircularSeekBar circularSeekBar = (CircularSeekBar) layout.findViewById(R.id.circularSeekBar);
        minWeek = Integer.parseInt(RemoteConfigHelper.getRemote("wheel_min_week"));
        maxWeek = Integer.parseInt(RemoteConfigHelper.getRemote("wheel_max_week"));
        // Progress is measured from minWeek, for example minWeek 4 and week 20 gives progress 16.
        // Touch is turned off so only the pointer takes input.
        circularSeekBar.setProgress(ThisUser.getInstance().user.getPregnancyWeek() - minWeek);
        circularSeekBar.setIsTouchEnabled(false);

        int myWeek = ThisUser.getInstance().user.getPregnancyWeek();
        // Same spacing as getAngleFromWeek: a full turn split evenly over the wheel's weeks.
        float myDegree = getAngleFromWeek(myWeek);  // calculate using week

        ArcLayout.LayoutParams layoutParams = (ArcLayout.LayoutParams) layout.findViewById(R.id.weekpointer).getLayoutParams();
        layoutParams.angle = myDegree;

        layout.findViewById(R.id.weekpointer).setLayoutParams(layoutParams);


        pointerWeekTextView = (TextView) layout.findViewById(R.id.weekNumberTextView);
        weekNumberTextView = (TextView) layout.findViewById(R.id.centerTextView);
        milestoneTextView = (TextView) layout.findViewById(R.id.centerSubTextView);
        dayTextView = (TextView) layout.findViewById(R.id.dayTextView);
        dayTextView.setVisibility(GONE);


        int pregnancyFinishes = (maxWeek - myWeek) * 7;  // days left until the last week of the wheel
        // With maxWeek 40 and week 38 this is 14. At week 40 or later it is zero or negative and
        // the number is hidden. setWeekTask later overwrites both labels.
        if (pregnancyFinishes <= 0) {
            ((TextView) findViewById(R.id.centerSubTextView2)).setText("هفته زایمان");
            milestoneTextView.setVisibility(INVISIBLE);
        } else {
            milestoneTextView.setVisibility(VISIBLE);
            milestoneTextView.setText(String.valueOf(pregnancyFinishes));
            ((TextView) findViewById(R.id.centerSubTextView2)).setText("روز تا زایمان");
        }

        arcLayout = (ArcLayout) layout.findViewById(R.id.arc_layout);
        pointer = layout.findViewById(R.id.weekpointer);

        // The pointer starts at 40% size and is grown to full size in setWeekTask.onPostExecute.
        pointer.setScaleX(0.4f);
        pointer.setScaleY(0.4f);

        // The pointer's params object, shared by the touch handler and the tap animator. Changing
        // its angle only moves the pointer once setLayoutParams is called again.
        mLayoutParams = (ArcLayout.LayoutParams) pointer.getLayoutParams();

        layout.findViewById(R.id.centerLinear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PregnantCircleCenterTapped(PageState.getInstance().selectedWeek));
            }
        });

        layout.findViewById(R.id.rootView).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Sizes are zero before layout, so the center is measured lazily on the first
                // touch.
                if (halfHeight == -1) {
                    halfHeight = arcLayout.getHeight() / 2;
                    halfWidth = arcLayout.getWidth() / 2;

                }


                // Coordinates are made relative to the wheel center, with y flipped so that up is
                // positive.
                float x = (motionEvent.getX() - halfWidth);
                float y = (halfHeight - motionEvent.getY());
                // atan(y/x) only spans -90..90 degrees, so the quadrant checks below widen it. For
                // example, x=-10, y=10 gives -45 + 180 = 135, and x=10, y=-10 gives -45 + 360 =
                // 315.
                int angle = (int) (Math.atan(y / x) * theNumber);


                if ((y < 0 && x < 0) || (x < 0 && y > 0)) {
                    // second and third quadrant
                    angle += 180;
                } else if (x > 0 && y < 0) {
                    // fourth quadrant
                    angle += 360;

                }

                // shift angles below 90 up by a full turn
                if (angle < 90)
                    angle += 360;

                // After the corrections, angle lies in 90..449, so 450 - angle lies in 1..360. For
                // example, a finger to the right of center (0, shifted to 360) maps to 90, and a
                // finger straight above (90) maps to 360.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downDegree = angle;

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    // A tap is a release within 10 degrees of where the finger went down. The
                    // pointer is then animated to the released spot over 300 ms.
                    boolean canUpdate = (Math.abs(angle - downDegree) < 10);

                    if (canUpdate) {
                        int[] ints = new int[2];
                        // Start at the pointer's current angle, truncated to int, and end at the
                        // tap's pointer angle.
                        ints[0] = (int) mLayoutParams.angle;
                        ints[1] = 450 - angle;
                        ValueAnimator anim = ValueAnimator.ofInt(ints[0], ints[1]);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The animated value is an Integer, so it is turned into a float
                                // through its string form.
                                mLayoutParams.angle = Float.parseFloat(animation.getAnimatedValue().toString());
                                pointer.setLayoutParams(mLayoutParams);
                            }
                        });
                        anim.setInterpolator(new RPInterpolator(Easing.SINE_OUT));
                        anim.setDuration(300);

                        // selectedWeek must be updated before setWeekTask runs, because the task
                        // reads the week from its arguments and from PageState.
                        getWeekFromAngle(450 - angle);
                        new setWeekTask(false).execute(PageState.getInstance().selectedWeek, ThisUser.getInstance(getContext()).user.getPregnancyWeek());


                        // The Handler posts on the thread running the touch callback. The event
                        // fires 250 ms later, while the 300 ms animation is still running.
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new PregnantCirclePointerChangedEvent());
                            }
                        };
                        handler.postDelayed(runnable, 250);



                        anim.start();


                    }


                    // This block is separate from the tap block above, so a drag that ends within
                    // 10 degrees of where it began runs both.
                    if (PregnantCircle.this.hasMoved) {
                        PregnantCircle.this.hasMoved = false;

                        getWeekFromAngle(450 - angle);
                        new setWeekTask(false).execute(PageState.getInstance().selectedWeek, ThisUser.getInstance(getContext()).user.getPregnancyWeek());


                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new PregnantCirclePointerChangedEvent());
                            }
                        };
                        handler.postDelayed(runnable, 250);

                    }

                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Rejects jumps, with no wrap-around. For example, with the pointer at 100, a
                    // finger mapping to 130 (difference 30) is followed, but 150 is ignored. An
                    // ignored move also clears hasMoved, so the release commits nothing.
                    boolean isValid = (Math.abs(mLayoutParams.angle - 450 + angle) <= MOVE_THRESHOLD_ANGLE);
                    if (!isValid) {
                        hasMoved = false;
                        return true;
                    }
                    hasMoved = true;
                    mLayoutParams.angle = 450 - angle;
                    getWeekFromAngle(450 - angle);

                    // Within 3 degrees of either end of the 1..360 range (1-2 or 358-360), the
                    // labels are refreshed during the drag rather than only on release.
                    if (450 - angle < 3 || 360 - (450 - angle) < 3) {
                        new setWeekTask(false).execute(PageState.getInstance().selectedWeek, ThisUser.getInstance(getContext()).user.getPregnancyWeek());


                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new PregnantCirclePointerChangedEvent());
                            }
                        };
                        handler.postDelayed(runnable, 250);

                    }


                    pointer.setLayoutParams(mLayoutParams);

                }


                // Every event is consumed so that the gesture keeps delivering move and up events
                // to this listener.
                return true;
            }
        });

    }

    /**
     * Taken from the pointer in init. It is the field used by the touch handler, not the local of
     * the same name in syncWeek.
     */
    ArcLayout.LayoutParams mLayoutParams;
    /**
     * Set by an accepted ACTION_MOVE and cleared on release, marking that a drag should commit its
     * week.
     */
    boolean hasMoved;

    /**
     * Example: with weeks 4..40 (37 weeks), angle 180 gives 180*37/360 = 18 (integer division) + 4
     * = 22, and 360 wraps to 0, giving week 4. The text and PageState change only when the week
     * differs from cachedResult.
     */
    public void getWeekFromAngle(int angle) {
        int oldResult = cachedResult;

        angle = (angle % 360);
        int resultNumber = (angle * (maxWeek - minWeek + 1) / 360) + minWeek;
        if (oldResult != resultNumber) {
            cachedResult = resultNumber;
            weekNumberTextView.setText(mWeek + " " + TextHelper.getNumberString(getContext(), cachedResult));
            PageState.getInstance().selectedWeek = cachedResult;
        }

    }

    public int getAngleFromWeek(int week) {

        // The inverse mapping with integer division. Week 22 with weeks 4..40 gives 18*360/37 =
        // 175. It needs maxWeek >= minWeek, or the divisor is zero or negative.
        int angle = ((week - minWeek) * 360 / (maxWeek - minWeek + 1));

        return angle;
    }

    public void syncWeek(boolean shouldSendEvent) {
        // Zero is treated as "no week selected" and falls back to the user's own week.
        if (PageState.getInstance().selectedWeek == 0) {
            PageState.getInstance().selectedWeek = ThisUser.getInstance().user.getPregnancyWeek();
        }

        // This local shadows the mLayoutParams field.
        ArcLayout.LayoutParams mLayoutParams = (ArcLayout.LayoutParams) pointer.getLayoutParams();
        mLayoutParams.angle = getAngleFromWeek(PageState.getInstance().selectedWeek);
        layout.findViewById(R.id.weekpointer).setLayoutParams(mLayoutParams);

        // shouldSendEvent is passed on so that the task itself posts
        // PregnantCirclePointerChangedEvent.
        new setWeekTask(shouldSendEvent).execute(PageState.getInstance().selectedWeek, ThisUser.getInstance(getContext()).user.getPregnancyWeek());
    }

    /**
     * Arguments are the selected week followed by the user's current week. doInBackground builds
     * the view model, and onPostExecute writes it to the views on the UI thread.
     */
    public class setWeekTask extends AsyncTask<Integer, Void, SetWeekViewModel> {

        public setWeekTask(boolean shouldSendEvent) {
            super();

            this.shouldSendEvent = shouldSendEvent;
        }

        boolean shouldSendEvent = false;
        boolean shouldChangeCenterSubTextView2 = false;

        @Override
        protected SetWeekViewModel doInBackground(Integer... integers) {

            if (shouldSendEvent) {
                // Posted from the background thread; which thread each subscriber runs on depends
                // on its EventBus thread mode.
                EventBus.getDefault().post(new PregnantCirclePointerChangedEvent());
            }


            SetWeekViewModel setWeekViewModel = new SetWeekViewModel();
            // Integer.equals compares values, so matching weeks are detected even when the Integer
            // objects differ.
            setWeekViewModel.isMyWeek = integers[0].equals(integers[1]);
            if (setWeekViewModel.isMyWeek) {
                setWeekViewModel.dayString = "روز " + NumberHelper.getFarsiNumberString(ThisUser.getInstance().user.getDayOfWeek());
                // For the user's own week, days already passed are subtracted. For example,
                // maxWeek 40, week 38 and day 3 give 14 - 3 + 1 = 12.
                setWeekViewModel.daysLeft = String.valueOf((maxWeek - PageState.getInstance().selectedWeek) * 7 - ThisUser.getInstance().user.getDayOfWeek() + 1);
            } else {
                // Other weeks count whole weeks only, for example week 30 gives (40 - 30) * 7 =
                // 70.
                setWeekViewModel.daysLeft = String.valueOf((maxWeek - PageState.getInstance().selectedWeek) * 7);
            }

            return setWeekViewModel;
        }


        @Override
        protected void onPostExecute(SetWeekViewModel setWeekViewModel) {
            // This uses PageState at the time the task finishes, not the task's argument, so it
            // shows whichever week is selected by then.
            String pregumentWeek = mWeek + " " + TextHelper.getNumberString(getContext(), PageState.getInstance().selectedWeek);
            weekNumberTextView.setText(pregumentWeek);
            if (setWeekViewModel.isMyWeek) {

                pointerWeekTextView.setText("این\nهفته");
                dayTextView.setText(setWeekViewModel.dayString);
                dayTextView.setVisibility(VISIBLE);
            } else {
                dayTextView.setVisibility(GONE);
                pointerWeekTextView.setText(mWeek + "\n" + String.valueOf(PageState.getInstance().selectedWeek));
            }

            int daysLeft = Integer.parseInt(setWeekViewModel.daysLeft);

            // Zero or negative days left, for example when the selected week equals maxWeek,
            // switches to the alternate label and hides the number.
            if (daysLeft <= 0) {
                shouldChangeCenterSubTextView2 = true;
                ((TextView) findViewById(R.id.centerSubTextView2)).setText("هفته زایمان");
                milestoneTextView.setText("");
                milestoneTextView.setVisibility(INVISIBLE);
            } else {
                ((TextView) findViewById(R.id.centerSubTextView2)).setText("روز تا زایمان");
                milestoneTextView.setText(setWeekViewModel.daysLeft);
                milestoneTextView.setVisibility(VISIBLE);
            }

            // Grows the pointer from its initial 0.4 scale to full size.
            pointer.animate().scaleY(1).scaleX(1).setDuration(260).setInterpolator(new RPInterpolator(Easing.EXPO_IN_OUT));

            super.onPostExecute(setWeekViewModel);
        }
    }
}
