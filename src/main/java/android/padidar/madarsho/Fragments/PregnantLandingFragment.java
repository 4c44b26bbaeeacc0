/*
 * Runs the home screen for a pregnant user: a card holding a week circle and week picker, tab
 * icons that open child fragments, an embryo image that drifts with the accelerometer, and a
 * bottom sheet. onCreateView either leaves for TransitionActivity or calls Introduce for sizing
 * and state, then Assign, whose AsyncTask builds the week picker, wires the tab listeners, selects
 * the saved week and fetches tips. Taps, menu items and EventBus events then switch the card
 * between NORMAL and two expanded states. handleExpanded/expand and handleNormal share
 * currentState and the two card margins, and they load child fragments into
 * secondFragmentContainer. EventBus delivery and the sensor listener run only between onResume and
 * onPause.
 */
package android.padidar.madarsho.Fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Activities.ContentActivity;
import android.padidar.madarsho.Activities.JsonActivity;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Activities.MessagesActivity;
import android.padidar.madarsho.Activities.SettingsActivity;
import android.padidar.madarsho.Activities.TransitionActivity;
import android.padidar.madarsho.Activities.TutorialActivity;
import android.padidar.madarsho.Adapters.HorizontalWeekPickerAdapter;
import android.padidar.madarsho.CustomComponents.PregnantCircle;
import android.padidar.madarsho.DialogFragments.PregnantTodayInfoDialogFragment;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.SubDtos.ImageViewmodel;
import android.padidar.madarsho.Dtos.Tips;
import android.padidar.madarsho.Events.BackArrowTapped;
import android.padidar.madarsho.Events.BlurOthersEvent;
import android.padidar.madarsho.Events.BottomSheetColorEvent;
import android.padidar.madarsho.Events.HandleTipsEvent;
import android.padidar.madarsho.Events.HideBottomSheetEvent;
import android.padidar.madarsho.Events.LoadEmbryoEvent;
import android.padidar.madarsho.Events.LoadLegendFragment;
import android.padidar.madarsho.Events.MenuItemTappedEvent2;
import android.padidar.madarsho.Events.PregnantCircleCenterTapped;
import android.padidar.madarsho.Events.PregnantCirclePointerChangedEvent;
import android.padidar.madarsho.Events.ShowBottomSheetEvent;
import android.padidar.madarsho.Events.ShowCarouselEvent;
import android.padidar.madarsho.Events.ViewmoreEvent;
import android.padidar.madarsho.Events.WeekSelectedEvent;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.MyAnimator;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.Vas3gHelper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.r21nomi.androidrpinterpolator.Easing;
import com.github.r21nomi.androidrpinterpolator.RPInterpolator;

import java.util.ArrayList;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements SensorEventListener so accelerometer readings move the embryo image, and
 * IRemoteDataReceiver so the tips fetch started in AssignTask reports back through OnSuccess.
 */
public class PregnantLandingFragment extends Fragment implements SensorEventListener, IRemoteDataReceiver {
    /**
     * Inflated once in onCreateView, before any other method uses it; every view lookup in this
     * class goes through it.
     */
    View rootView;
    /**
     * Assigned only in Introduce, so it stays null when onCreateView takes the over-maximum-week
     * path; onResume and onPause check for that null.
     */
    private SensorManager sManager;
    Interpolator mInterpolator;
        /**
         * Last horizontal target the embryo was sent to (LEFT, CENTER or RIGHT); onSensorChanged
         * compares against it so a new 6.5 s animation starts only when the band changes.
         */
        int currentImageModeX;
    /**
     * Last vertical target of the embryo (UP, CENTER or DOWN), kept for the same reason as the
     * horizontal mode.
     */
    int currentImageModeY;
    /**
     * Holds NORMAL after Introduce, is set to an expanded value by expand 200 ms after it runs,
     * and returns to NORMAL 250 ms into handleNormal; back handling, menu events and center taps
     * branch on it.
     */
    int currentState;
    /**
     * Stays null until OnSuccess delivers a Tips payload; handleTips hides the badge while it is
     * null.
     */
    ArrayList<Content> mTips;
    HorizontalWeekPickerAdapter weekPickerAdapter;

    /**
     * The card's normal height is the display height divided by this value; a 1920 px tall display
     * gives (int)(1920 / 4.2) = 457 px.
     */
    private final float CARDVIEW_HEIGHT_RATIO = 4.2f;
    /**
     * A color resource id, not a color value; BottomSheetColorEvent resolves it through
     * ContextCompat.getColor and skips events that carry the same id.
     */
    int currentBottomSheetColor;

    /**
     * 256 * 1024 = 262144 bytes, compared against Runtime.freeMemory(), which counts free space in
     * the current heap rather than total device memory.
     */
    private final int MIN_FREE_MEMORY = 256*1024;

    /**
     * Negative bottom margin computed by expand; handleNormal animates from it back to
     * normalMarginBottom, so it holds the value from the most recent expand.
     */
    int expandedMarginBottom = 0;
    /**
     * The card's bottom margin from the inflated layout, read in Introduce before any animation
     * changes it.
     */
    int normalMarginBottom = 0;

    int currentSelectedWeek;
    View enterThisWeeksInfo;

    /**
     * Decided once in Introduce; it gates the embryo's visibility, sensor registration in
     * handleNormal, and embryo image loading.
     */
    boolean hasEnoughRam;

    /**
     * Card states stored in currentState.
     */
    final int NORMAL = 1;
    final int EXPANDED_TABS = 2;
    final int EXPANDED_NO_TABS = 3;
    final int WEEK_OVERVIEW = 4;

    /**
     * Embryo targets for onSensorChanged; CENTER is shared by both axes.
     */
    final int LEFT = 1;
    final int CENTER = 2;
    final int RIGHT = 3;
    final int UP = 4;
    final int DOWN = 5;

    /**
     * Fling speed thresholds for the week picker's snap helper, in the pixels-per-second units
     * RecyclerView reports; a faster fling than each threshold skips more weeks.
     */
    final int VELOCITY_10 = 4200;
    final int VELOCITY_6 = 3000;
    final int VELOCITY_4 = 2000;
    final int VELOCITY_3 = 1500;
    final int VELOCITY_2 = 1000;

    /**
     * Both are created in AssignTask.onPreExecute, which runs synchronously inside onCreateView,
     * so they exist before any event handler can scroll the picker.
     */
    LinearLayoutManager weekLayoutManager;
    RecyclerView weekPicker;
    public PregnantLandingFragment() {
        // Required empty public constructor
    }


    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments.
     */
    public static PregnantLandingFragment newInstance() {
        PregnantLandingFragment fragment = new PregnantLandingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets the shared selected week to the user's current week, then compares that week with the
     * remote maximum. Above it, the activity is replaced with TransitionActivity and the view is
     * returned without Introduce or Assign, so sManager, the picker and all listeners stay unset.
     * A non-numeric remote value makes parseInt throw NumberFormatException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        PageState.getInstance().selectedWeek = ThisUser.getInstance().user.getPregnancyWeek();
        rootView = inflater.inflate(R.layout.fragment_purple_pregnant_landing_page, container, false);
        // For example, a maximum of 42 and a pregnancy week of 43 takes the transition branch,
        // while week 42 stays here.
        int max = Integer.parseInt(RemoteConfigHelper.getRemote("pregnancy_max_week"));
        if ( ThisUser.getInstance().user.getPregnancyWeek() > max) {
            Navigator.ChangeActivitySlide(getActivity(), TransitionActivity.class, null, null, true, true, false);
        } else {
            ((IScreenTracker) getActivity().getApplication()).trackFragment("pregnantLanding");
            MyAppSeeHelper.setScreen("PregnantLanding");
            // Introduce must run first: it sets currentState and hasEnoughRam and measures
            // normalMarginBottom, and AssignTask's listeners and week selection depend on all
            // three.
            Introduce();
            Assign();
        }
        return rootView;

    }

    /**
     * Sets initial state and sizes the views from display metrics. It also decides whether the
     * embryo image is shown, based on free heap memory.
     */
    private void Introduce() {
        sManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        currentImageModeX = 2;
        currentImageModeY = 2;

        currentState = NORMAL;

        enterThisWeeksInfo = rootView.findViewById(R.id.enterThisWeeksInfo);

        // Captured before expand rewrites the margin, so handleNormal has the layout's own value
        // to return to.
        normalMarginBottom = ((RelativeLayout.LayoutParams) rootView.findViewById(R.id.cardView)
                .getLayoutParams()).bottomMargin;

        // The horizontal line is one fifth of the screen width after 48 dp of padding; a 1080 px
        // wide screen at density 3 gives (1080 - 144) / 5 = 187 px.
        int weekpikercircles = (int) ((DisplayManager.displayWidth(getActivity())
                - ( DisplayManager.getDensity(getContext()) * (24+24))) / 5);
        rootView.findViewById(R.id.horizontalLine).getLayoutParams().width = weekpikercircles;


        currentBottomSheetColor = R.color.eeeapple;

        // The bottom sheet starts pushed down by legend_height and stays hidden until
        // ShowBottomSheetEvent animates translationY back to 0.
        rootView.findViewById(R.id.bottomSheet).setTranslationY((int) getResources().getDimension(R.dimen.legend_height));

        // Same formula handleNormal uses as its target height, so the first layout and a collapsed
        // card match.
        rootView.findViewById(R.id.cardView).getLayoutParams().height = (int) (DisplayManager.displayHeight(getActivity()) / CARDVIEW_HEIGHT_RATIO);

        mInterpolator = new RPInterpolator(Easing.SINE_IN_OUT);


        // hasEnoughRam defaults to false, so only this check can turn it on; it is never set back
        // to false.
        if (Runtime.getRuntime().freeMemory() >= MIN_FREE_MEMORY) {
            hasEnoughRam = true;
        }

        if (!hasEnoughRam) {
            rootView.findViewById(R.id.embryo).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.embryo).setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) rootView.findViewById(R.id.embryo).getLayoutParams();
            // The image is made larger than the screen in width, for example 1620 x 1280 px on a
            // 1080 x 1920 px display, which leaves room for the ±70 dp sideways drift from
            // onSensorChanged.
            mParams.width = (int) (DisplayManager.displayWidth(getActivity()) * 1.5);
            mParams.height = (int) (DisplayManager.displayHeight(getActivity()) / 1.5);
            rootView.findViewById(R.id.embryo).setLayoutParams(mParams);
        }


        // circle4 is the fourth indicator dot that ShowCarouselEvent highlights for position 3.
        if (MyBuildManager.hasHusbandSection()) {
            rootView.findViewById(R.id.circle4).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.circle4).setVisibility(View.GONE);
        }

    }

    /**
     * execute runs onPreExecute synchronously on the calling main thread, so the age text and the
     * picker's layout manager are in place before onCreateView returns. doInBackground and
     * onPostExecute follow later.
     */
    private void Assign() {
        new AssignTask().execute();


    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int h = displaymetrics.heightPixels;
                    rootView.getMeasuredHeight();

                    final int[] coordinates = new int[2];
                    rootView.findViewById(R.id.horizontalLine).getLocationOnScreen(coordinates);
                } catch (Exception w) {}
            }
        }, 400);

        // One second after view creation this checks whether the activity was opened with the
        // extra "fromNotif-wbw" set to "true". If so, it removes the extra so the check fires only
        // once, logs the view, and posts a center tap for the user's week, which expands the card
        // to that week's overview. Missing extras cause a NullPointerException, and the explicit
        // throw covers any other value; the empty catch swallows both, so nothing happens in
        // either case. The post reaches this fragment only if onResume has registered it by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity().getIntent().getExtras().getString("fromNotif-wbw").equals("true")) {
                        getActivity().getIntent().removeExtra("fromNotif-wbw");
                        new ActionView(ActionEnum.ViewNotification, "wbw", null).Log();
                        EventBus.getDefault().post(new PregnantCircleCenterTapped(ThisUser.getInstance(getContext()).user.getPregnancyWeek()));
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {}
            }
        }, 1000);
    }

    /**
     * Moves the card to an expanded state. bigImage selects EXPANDED_TABS, otherwise
     * EXPANDED_NO_TABS; recyclerage shows the week picker frame; title, when not null, appears
     * after 200 ms. MainActivity.showWhiteShadow(true) returning false aborts everything. The
     * same-state early returns come after the tab, container, text and sensor steps have already
     * run. Because expand updates currentState only 200 ms later, a second call inside that window
     * passes the state check again.
     */
    private void handleExpanded(final boolean bigImage,final boolean recyclerage,final String title) {
        if (!((MainActivity) getActivity()).showWhiteShadow(true)) {
            return;
        }
        ((MainActivity) getActivity()).setCurrentState2(1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Refreshes the tips badge one second later, after the expand animations have
                // finished.
                handleTips();
            }
        }, 1000);

        // Tabs are hidden outright for the symptom and week-overview paths; for the tab icons they
        // slide by tablinear_translationy instead.
        if (recyclerage || !bigImage) {
            rootView.findViewById(R.id.tabLinear).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.tabLinear).setAlpha(0);
        } else {
            rootView.findViewById(R.id.tabLinear).animate().translationY(getResources().getDimension(R.dimen.tablinear_translationy)).setDuration(50);
        }
        // Only when coming from NORMAL does the child container fade in, after 500 ms, so
        // switching between expanded screens does not flash it.
        if (currentState == NORMAL) {
            rootView.findViewById(R.id.secondFragmentContainer).setAlpha(0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.findViewById(R.id.secondFragmentContainer).animate().alpha(1).setDuration(250);
                }
            }, 500);
        }
        rootView.findViewById(R.id.kolliText).animate().alpha(0).setDuration(100);

        // Stops embryo drift while expanded; handleNormal registers the listener again 500 ms
        // after collapsing.
        sManager.unregisterListener(this);

        if (bigImage) {
            if (currentState == EXPANDED_TABS) {
                return;
            }
            // The first argument is always false in this branch, so the toolbar allowance stays
            // full height for the tab screens.
            expand(!bigImage && !recyclerage, EXPANDED_TABS);
            rootView.findViewById(R.id.recyclerFrame).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.recyclerFrame).setAlpha(0);
            if (!recyclerage) {
                rootView.findViewById(R.id.horizontalLine).setVisibility(View.VISIBLE);
            }
        } else {
            if (currentState == EXPANDED_NO_TABS) {
                return;
            }
            // The first argument is true only when recyclerage is false, as with symptoms, and
            // that halves the toolbar allowance in expand; the week overview passes false and
            // keeps it full.
            expand(!bigImage && !recyclerage, EXPANDED_NO_TABS);
            if (recyclerage) {
                rootView.findViewById(R.id.recyclerFrame).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.recyclerFrame).animate().alpha(1).setDuration(100);
            } else {
                rootView.findViewById(R.id.recyclerFrame).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.recyclerFrame).setAlpha(0);
            }
        }


        if (title != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.title).animate().alpha(1).setDuration(150);
                    ((TextView) rootView.findViewById(R.id.title)).setText(title);
                }
            }, 200);
        }
    }

    /**
     * Grows the card toward full screen by animating its height and bottom margin together. The
     * margin target is -(2 * normalMarginBottom + the info view's measured height); for a 16 px
     * margin and a 120 px info view that is -152. The height target is displayHeight +
     * expandedMarginBottom - toolbarHeight, for example 1920 - 152 - 168 = 1600 px, with
     * toolbarHeight halved when bigImage is true. The embryo and circle are hidden at once by
     * alpha 0 and scale 0, which handleNormal later reverses.
     */
    private void expand(boolean bigImage,final int currentStateNew) {
        expandedMarginBottom =  - (( 2 * normalMarginBottom ) + rootView.findViewById(R.id.enterThisWeeksInfo).getMeasuredHeightAndState());
        rootView.findViewById(R.id.embryo).setAlpha(0);
        rootView.findViewById(R.id.pregnantCircle).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.pregnantCircle).setScaleX(0);
        rootView.findViewById(R.id.pregnantCircle).setScaleY(0);

        float toolbarHeight = getResources().getDimension(R.dimen.pregnant_circle_toolbar_height);
        if (bigImage) {
            toolbarHeight /= 2;
        }
        // The start value is the card's current measured height, so a second expand begins from
        // wherever the card already is.
        ValueAnimator anim2 = ValueAnimator.ofInt(rootView.findViewById(R.id.cardView).getMeasuredHeightAndState(),
                (int) (DisplayManager.displayHeight(getActivity()) + expandedMarginBottom - toolbarHeight));

        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = rootView.findViewById(R.id.cardView).getLayoutParams();
                layoutParams.height = val;
                rootView.findViewById(R.id.cardView).setLayoutParams(layoutParams);
            }
        });
        anim2.setInterpolator(new RPInterpolator(Easing.EXPO_OUT));
        anim2.setDuration(105);
        ValueAnimator anim1 = ValueAnimator.ofInt(normalMarginBottom, expandedMarginBottom);
        anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.cardView).getLayoutParams();
                layoutParams.bottomMargin = val;
                rootView.findViewById(R.id.cardView).setLayoutParams(layoutParams);
            }
        });
        anim1.setInterpolator(new RPInterpolator(Easing.EXPO_OUT));
        anim1.setDuration(105);
        // Both animators run for 105 ms with the same easing, so the margin and the height move in
        // step.
        anim1.start();
        anim2.start();


        // TimerTask is a Runnable, so Handler accepts it. The new state is recorded 200 ms later,
        // after both 105 ms animations have ended.
        new Handler().postDelayed(new TimerTask() {
            @Override
            public void run() {
                currentState = currentStateNew;
            }
        }, 200);

        CardView cardView = (CardView) rootView.findViewById(R.id.cardView);
        // Removes the card's shadow while expanded; handleNormal restores it to 2 dp.
        cardView.setCardElevation(0);

        enterThisWeeksInfo.animate().alpha(0).setDuration(150);

    }

    /**
     * Reverses expand. It does nothing when already NORMAL or when MainActivity refuses the shadow
     * change. The card height animates back to displayHeight / CARDVIEW_HEIGHT_RATIO over 180 ms,
     * and the margin animates from the last expandedMarginBottom back to normalMarginBottom over
     * 110 ms. The circle scales back in, and the landing fragment is loaded into the child
     * container. currentState becomes NORMAL only after 250 ms, together with the tabs' return.
     */
    private void handleNormal() {
        if (currentState == NORMAL) {
            return;
        }
        if (!((MainActivity) getActivity()).showWhiteShadow(false)) {
            return;
        }
        ((MainActivity) getActivity()).setCurrentState2(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.tabLinear).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tabLinear).animate().alpha(1);
                rootView.findViewById(R.id.tabLinear).animate().translationY(0).setDuration(50);
                rootView.findViewById(R.id.kolliText).animate().alpha(1);

                currentState = NORMAL;
            }
        }, 250);

        // After 500 ms the badge is recounted, and the accelerometer is registered again only if
        // Introduce found enough memory, undoing the unregister in handleExpanded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleTips();
                if (hasEnoughRam) {
                    sManager.registerListener(PregnantLandingFragment.this,
                            sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
                }
            }
        }, 500);

        // Hides the expanded-only views at once, so they are already gone when the card starts
        // shrinking.
        rootView.findViewById(R.id.horizontalLine).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.recyclerFrame).setAlpha(0);
        rootView.findViewById(R.id.recyclerFrame).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.title).setAlpha(0);
        rootView.findViewById(R.id.title).setVisibility(View.INVISIBLE);

        enterThisWeeksInfo.animate().alpha(1).setDuration(100);

        ValueAnimator anim2 = ValueAnimator.ofInt(rootView.findViewById(R.id.cardView).getMeasuredHeightAndState(),
                (int) (DisplayManager.displayHeight(getActivity()) / CARDVIEW_HEIGHT_RATIO));

        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = rootView.findViewById(R.id.cardView).getLayoutParams();
                layoutParams.height = val;
                rootView.findViewById(R.id.cardView).setLayoutParams(layoutParams);
            }
        });
        anim2.setDuration(180);
        anim2.setInterpolator(new RPInterpolator(Easing.SINE_OUT));
        anim2.start();

        ValueAnimator anim = ValueAnimator.ofInt(expandedMarginBottom, normalMarginBottom);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.cardView).getLayoutParams();
                layoutParams.bottomMargin = val;
                rootView.findViewById(R.id.cardView).setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(110);
        anim.start();
        rootView.findViewById(R.id.pregnantCircle).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.pregnantCircle).animate().scaleY(1).scaleX(1).setDuration(330).setInterpolator(new RPInterpolator(Easing.EXPO_OUT));

        CardView cardView = (CardView) rootView.findViewById(R.id.cardView);
        // 2 * density converts 2 dp into pixels for the restored elevation.
        cardView.setCardElevation(2 * DisplayManager.getDensity());

        // expand set the embryo to alpha 0; it returns to 0.6, not full opacity, after the card
        // has mostly collapsed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.embryo).animate().setDuration(350).alpha(0.6f);
            }
        }, 350);

        LoadIntoSecondFragment();

    }

    /**
     * Maps accelerometer readings to a slow embryo drift. values[0] above 4 or below -4 sends the
     * image to -70 dp or +70 dp horizontally, and anything between recenters it. values[1] below
     * -4 or above 4 sends it to -50 dp or +50 dp vertically. For example, a reading of (5, -1)
     * gives LEFT and vertical CENTER. Each target starts a 6.5 s animation only when the band
     * changes, so steady readings do not restart it.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.values[0] > 4) {
            if (currentImageModeX != LEFT) {
                currentImageModeX = LEFT;
                // The view's ViewPropertyAnimator keeps the last interpolator set on it, so every
                // branch sets mInterpolator again before animating.
                rootView.findViewById(R.id.embryo).animate().setInterpolator(mInterpolator)
                        .translationX(-70*DisplayManager.getDensity()).setDuration(6500);
            }
        } else if (event.values[0] < -4) {
            if (currentImageModeX != RIGHT) {
                currentImageModeX = RIGHT;

                rootView.findViewById(R.id.embryo).animate().setInterpolator(mInterpolator)
                        .translationX(70*DisplayManager.getDensity()).setDuration(6500);

            }
        } else {
            if (currentImageModeX != CENTER) {

                currentImageModeX = CENTER;
                rootView.findViewById(R.id.embryo).animate().setInterpolator(mInterpolator)
                        .translationX(0).setDuration(6500);

            }

        }

        if (event.values[1]  < -4) {
            if (currentImageModeY != UP) {
                currentImageModeY = UP;
                rootView.findViewById(R.id.embryo).animate().setInterpolator(mInterpolator)
                        .translationY(-50 * DisplayManager.getDensity()).setDuration(6500);
            }
        } else if (event.values[1] > 4) {
            if (currentImageModeY != DOWN) {
                currentImageModeY = DOWN;
                rootView.findViewById(R.id.embryo).animate().setInterpolator(mInterpolator)
                        .translationY(50 * DisplayManager.getDensity()).setDuration(6500);

            }

        } else {
            if (currentImageModeY != CENTER) {
                currentImageModeY = CENTER;
                // The DecelerateInterpolator set here stays on the view's animator, which is
                // another reason each branch resets the interpolator first.
                rootView.findViewById(R.id.embryo).animate().setInterpolator(mInterpolator)
                        .translationY(0).setDuration(6500).setInterpolator(new DecelerateInterpolator());

            }
        }


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onResume() {
        if (sManager != null && Runtime.getRuntime().freeMemory() >= MIN_FREE_MEMORY) {
            sManager.registerListener(this,
                    sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            rootView.findViewById(R.id.embryo).setVisibility(View.VISIBLE);

        }


        super.onResume();
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getContext(), this.getClass().getSimpleName());


    }

    /**
     * Undoes onResume in the same order: sensor first, then EventBus. It then stores the shared
     * page state through saveToSp and logs leaving the screen.
     */
    @Override
    public void onPause() {
        if (sManager != null) {
            sManager.unregisterListener(this);
        }
        super.onPause();
        EventBus.getDefault().unregister(this);
        PageState.getInstance().saveToSp(getContext());
        FirebaseLogger.ExitedArea(getContext(), this.getClass().getSimpleName());
    }

    /**
     * Routes side-menu choices by their icon resource. Tab icons call performClick on their own
     * image views, so they run the same listeners that AssignTask.onPostExecute attached. Home
     * collapses the card, several items open other activities through Navigator, and symptoms open
     * the symptoms fragment in the expanded card. Icons not listed here do nothing.
     */
    @Subscribe
    public void onEvent(MenuItemTappedEvent2 e) {
        switch (e.item.icon) {
            case R.drawable.tools:
                rootView.findViewById(R.id.toolsImage).performClick();
                break;
            case R.drawable.calendar:
                rootView.findViewById(R.id.calendarImage).performClick();
                break;
            case R.drawable.articles:
                rootView.findViewById(R.id.articlesImage).performClick();
                break;
            case R.drawable.medical_care_symbol:
                rootView.findViewById(R.id.prenatalImage).performClick();
                break;
            case R.drawable.home_18dp:
                handleNormal();
                break;
            case R.drawable.ic_edit_black_24dp:
                rootView.findViewById(R.id.enterThisWeeksInfo).performClick();
                break;
            case R.drawable.info:
                Vas3gHelper.showAboutUsDialog(getActivity(), ((MainActivity)getActivity()).vas3G);
                break;
            case R.drawable.ic_headset_mic_black_24dp:
                Navigator.ChangeActivitySlide(getActivity(), TutorialActivity.class, null, null, false, true, false);
                break;
            case R.drawable.ic_settings_black_24dp:
                Navigator.ChangeActivitySlide(getActivity(), SettingsActivity.class,
                        "callingActivity", "mainActivity", false, true, false);
                break;
            case R.drawable.ic_remove_red_eye_primaryi_dark_400_24dp:
                Navigator.ChangeActivitySlide(getActivity(), JsonActivity.class, null, null, false, true, false);
                break;
            case R.drawable.symbols_tip:
                rootView.findViewById(R.id.tipsImage).performClick();
                break;
            case R.drawable.symbols_symptom:
                // The only difference between the two branches is that hiding the tab line is
                // needed when the card is already expanded; both then load the symptoms fragment
                // for the saved symptom id.
                if (currentState != NORMAL) {
                    rootView.findViewById(R.id.horizontalLine).setVisibility(View.INVISIBLE);
                    handleExpanded(false, false, "عوارض شایع");
                    FragmentLoader.LoadFragment(getChildFragmentManager(),
                            SymptomsExpandedFragment.newInstance(
                                    PageState.getInstance().selectedSymptomId
                            ), R.id.secondFragmentContainer,
                            R.anim.enter, 0, getContext());
                } else {
                    handleExpanded(false, false, "عوارض شایع");
                    FragmentLoader.LoadFragment(getChildFragmentManager(),
                            SymptomsExpandedFragment.newInstance(
                                    PageState.getInstance().selectedSymptomId
                            ), R.id.secondFragmentContainer,
                            R.anim.enter, 0, getContext());
                }
                break;
            case R.drawable.messagebubble:
                Navigator.ChangeActivitySlide(getActivity(), MessagesActivity.class,
                        "pezeshki", "true", false, true, false);
                break;
            case R.drawable.messagebubble2:
                Navigator.ChangeActivitySlide(getActivity(), MessagesActivity.class,
                        "pezeshki", "false", false, true, false);
                break;
            case R.drawable.mag1:
                Navigator.ChangeActivitySlide(getActivity(), ContentActivity.class,
                        "callingActivity", "mainActivity", false, true, false);
                break;

        }
    }

    /**
     * Set by the first back press in NORMAL and cleared by a timer 2500 ms later, so only a second
     * press inside that window leaves the app.
     */
    boolean shouldExitOnBackPress;
    @Subscribe
    public void onEvent(BackArrowTapped e) {
        if (currentState == NORMAL) {
            if (!shouldExitOnBackPress) {
                Toaster.Toast("Press Back Again To Exit", getContext(), true);
                shouldExitOnBackPress = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldExitOnBackPress = false;
                    }
                }, 2500);
            } else {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            }
        } else {
            handleNormal();
        }
    }

    /**
     * Highlights the indicator dot for carousel positions 0 to 3 (circle1 to circle4) in green and
     * greys out the other three; any other position leaves the dots unchanged.
     */
    @Subscribe
    public void onEvent(ShowCarouselEvent e) {
        if (e.position == 0) {
            rootView.findViewById(R.id.circle1).setBackgroundResource(
                    R.drawable.ovalshapelightgreen
            );
            rootView.findViewById(R.id.circle2).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
            rootView.findViewById(R.id.circle3).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
            rootView.findViewById(R.id.circle4).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
        } else if (e.position == 1) {
            rootView.findViewById(R.id.circle2).setBackgroundResource(
                    R.drawable.ovalshapelightgreen
            );
            rootView.findViewById(R.id.circle1).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
            rootView.findViewById(R.id.circle3).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
            rootView.findViewById(R.id.circle4).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
        } else if (e.position == 2) {
            rootView.findViewById(R.id.circle3).setBackgroundResource(
                    R.drawable.ovalshapelightgreen
            );
            rootView.findViewById(R.id.circle2).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
            rootView.findViewById(R.id.circle1).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
            rootView.findViewById(R.id.circle4).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
        } else if (e.position == 3) {
            rootView.findViewById(R.id.circle3).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
            rootView.findViewById(R.id.circle2).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
            rootView.findViewById(R.id.circle1).setBackgroundResource(
                    R.drawable.ovalshapelightgrey
            );
            rootView.findViewById(R.id.circle4).setBackgroundResource(
                    R.drawable.ovalshapelightgreen
            );
        }
    }

    /**
     * Acts only from NORMAL: expands with the week picker visible (EXPANDED_NO_TABS at full
     * toolbar allowance) and refreshes the picker. After 150 ms it selects the tapped week through
     * the WeekSelectedEvent handler, called directly rather than posted.
     */
    @Subscribe
    public void onEvent(final PregnantCircleCenterTapped e) {
        if (currentState == NORMAL) {
            handleExpanded(false, true, "خلاصه هفته بارداری");
            weekPickerAdapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onEvent(new WeekSelectedEvent(e.weekNumber, true));
                }
            }, 150);
        }
    }


    @Subscribe
    public void onEvent(WeekSelectedEvent e) {
        // Guards callers that run after a delay, such as the 150 ms post above, in case the
        // fragment has been detached by then.
        if (!isAdded()) return;
        int first = weekLayoutManager.findFirstVisibleItemPosition();
        int last = weekLayoutManager.findLastVisibleItemPosition();
        // Scroll amounts assume 60 dp per picker item. thisV is the middle of the visible range:
        // first 15 and last 19 give (19 - 15) / 2 + 1 = 3. The weeknumbers integer resource shifts
        // the target index.
        int shouldBe = e.weekNumber - first + getResources().getInteger(R.integer.weeknumbers) - 3;

        double density = DisplayManager.getDensity(getContext());
        int thisV = (last - first)/2 + 1;

        if (e.shouldScroll) {

            int scrollBy = (int) ((60 * density) * (shouldBe - thisV));
            // Past 540 dp, about nine items, the picker jumps instantly to 9 px short of the
            // target and smooth-scrolls only the last 9 px; at density 2 a 1200 px distance
            // becomes scrollBy(1191) then smoothScrollBy(9).
            if (Math.abs(scrollBy) > 540 * density) {
                if (scrollBy > 0) {
                    weekPicker.scrollBy(scrollBy - 9, 0);
                    weekPicker.smoothScrollBy(9,0);
                } else {
                    weekPicker.scrollBy(scrollBy + 9, 0);
                    weekPicker.smoothScrollBy(-9,0);

                }
            } else {
                weekPicker.smoothScrollBy(scrollBy, 0);
            }
        }else {
            // Without smooth scrolling the index is moved back by four more items and the picker
            // jumps there at once.
            shouldBe = shouldBe - 4;
            weekPicker.scrollBy((int) (( 60 * density) * shouldBe), 0);
        }
        // Whichever scroll branch ran, the week's overview fragment is loaded into the child
        // container for the requested week number.
        FragmentLoader.LoadFragment(getChildFragmentManager(), WeekOverviewFragment.newInstance(e.weekNumber), R.id.secondFragmentContainer,
                R.anim.enter, R.anim.fade_out_fast, getContext());

    }

    @Subscribe
    public void onEvent(PregnantCirclePointerChangedEvent e) {
        LoadIntoSecondFragment();
    }

    /**
     * Loads LandingFragment with "pregnant" into the child container. It is called when
     * collapsing, when the circle's pointer changes, and at the end of AssignTask.
     */
    public void LoadIntoSecondFragment() {

        FragmentLoader.LoadFragment(getChildFragmentManager(), LandingFragment.newInstance("pregnant"),
                R.id.secondFragmentContainer,
                false, getContext());
    }

    @Subscribe
    public void onEvent(final ViewmoreEvent e) {
        // A null type would make this string switch throw NullPointerException; types not listed
        // are ignored.
        switch (e.type) {
            case "size":
            case "milestone":
                // Goes through the center-tap handler, so it opens the overview of the shared
                // selected week only when the card is in NORMAL.
                onEvent(new PregnantCircleCenterTapped(PageState.getInstance().selectedWeek));
                break;
            case "symptoms":
                handleExpanded(false, false, "عوارض شایع");
                FragmentLoader.LoadFragment(getChildFragmentManager(),
                        SymptomsExpandedFragment.newInstance(
                                PageState.getInstance().selectedSymptomId
                        ), R.id.secondFragmentContainer,
                        R.anim.enter, 0, getContext());
                break;
        }
    }

    @Subscribe
    public void onEvent(ShowBottomSheetEvent e) {
            // Slides the sheet from its hidden offset back to rest over 900 ms with a bounce.
            rootView.findViewById(R.id.bottomSheet).animate().setInterpolator(new BounceInterpolator()).translationY(0).setDuration(900);

    }

    @Subscribe
    public void onEvent(LoadLegendFragment e) {
        // Fills the bottom sheet with a LegendFragment for the event's date; showing the sheet is
        // a separate event.
        FragmentLoader.LoadFragment(getChildFragmentManager(), LegendFragment.newInstance(e.date),
                R.id.bottomSheetContainer, false, getContext());
    }

    @Subscribe
    public void onEvent(HideBottomSheetEvent e) {
        // Hides the sheet by moving it down by its own measured height, not by the legend_height
        // offset used at start.
        rootView.findViewById(R.id.bottomSheet).animate().translationY(rootView.findViewById(R.id.bottomSheet).getHeight()).setDuration(200);
    }

    /**
     * Changes the indicator's background to the event's color resource. API 21 and above
     * cross-fade the color over 250 ms. Older versions fade the indicator out over 100 ms, set the
     * new color at the end, and fade it back in over 150 ms.
     */
    @Subscribe
    public void onEvent(final BottomSheetColorEvent e) {
        if  (currentBottomSheetColor == e.color) {
            return;
        }
        if( Build.VERSION.SDK_INT >= 21){
            ValueAnimator colorAnimation = ValueAnimator.ofArgb(ContextCompat.getColor(getContext(), currentBottomSheetColor)
                    , ContextCompat.getColor(getContext(), e.color));
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    rootView.findViewById(R.id.indicator).setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.setDuration(250);
            colorAnimation.start();
        } else {
            rootView.findViewById(R.id.indicator).animate().alpha(0).setDuration(100)
                    .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The listener is cleared on the fade-in because the view's animator keeps its
                    // listener; if it stayed, the end of the fade-in would call this method again
                    // and repeat the fade-in with no end.
                    rootView.findViewById(R.id.indicator).animate().alpha(1).setDuration(150).setListener(null);
                    rootView.findViewById(R.id.indicator).setBackgroundColor(ContextCompat.getColor(getContext(), e.color));
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });



        }

            // Updated at once, before either animation finishes, so a quick second event with the
            // same id is skipped and a different id animates from this target.
            currentBottomSheetColor = e.color;

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    /**
     * Only a Tips payload is handled. It is dropped when the fragment has no context, because
     * handleTips needs the views. Storing the list before handleTips lets later recounts from
     * events or state changes use it.
     */
    @Override
    public void OnSuccess(Object data) {
        if (getContext() != null) {
            if (data instanceof Tips) {
                Tips tips = (Tips) data;
                mTips = tips.tips;

                handleTips();
            }
        }
    }

    @Override
    public void OnFailure(Object data, String error) {

    }

    /**
     * Ignored when Introduce found too little memory, so the embryo stays GONE. An empty image
     * name hides the view. Otherwise three ImageViewmodel entries, two for the full image and one
     * for the thumbnail with ranks 2, 1 and 0, are handed to BitmapHelper.loadImage for this
     * ImageView.
     */
    @Subscribe
    public void onEvent(LoadEmbryoEvent e) {
        if (hasEnoughRam) {
            if (TextUtils.isEmpty(e.embryoImage)) {
                rootView.findViewById(R.id.embryo).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.embryo).setVisibility(View.VISIBLE);

                ArrayList<ImageViewmodel> mImage = new ArrayList<>();
                mImage.add(new ImageViewmodel(e.embryoImage, 2));
                mImage.add(new ImageViewmodel(e.embryoImage, 1));
                mImage.add(new ImageViewmodel(e.embryoImageThumbnail, 0));
                BitmapHelper.loadImage(getContext(), (ImageView) rootView.findViewById(R.id.embryo),
                        mImage, null, null, true);
            }
        }
    }

    /**
     * Counts the tips whose id is not among PageState's seen ids. For example, five tips with two
     * of them seen shows "2", and zero unseen hides the badge. The seen flag is boolean, so
     * duplicate seen ids do not change the count, while a tip repeated in mTips is counted each
     * time.
     */
    private void handleTips() {

        if (mTips == null) {
            rootView.findViewById(R.id.newTipsNumber).setVisibility(View.GONE);
        } else {
            int unseenTips = 0;
            for (Content c : mTips) {
                boolean seen = false;
                for (Long seenId : PageState.getInstance().getSeenTips()) {
                    if (c.id == seenId) {
                        seen = true;
                    }
                }
                if (!seen) {
                    unseenTips++;
                }
            }

            if (unseenTips == 0) {
                rootView.findViewById(R.id.newTipsNumber).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.newTipsNumber).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.newTipsNumber)).setText(String.valueOf(unseenTips));
            }
        }

    }
    /**
     * Lets other screens ask for a recount, for example after they change the seen list.
     */
    @Subscribe
    public void onEvent(HandleTipsEvent e) {
        handleTips();
    }

    /**
     * Dims four tab cells to 20% opacity or restores them; the articles image is not among them.
     */
    @Subscribe
    public void onEvent(BlurOthersEvent e) {
        // Each image's cell fades, so the word beneath the image fades with it.
        if (e.shouldBlur) {
            ((View) rootView.findViewById(R.id.toolsImage).getParent()).setAlpha(0.2f);
            ((View) rootView.findViewById(R.id.tipsImage).getParent()).setAlpha(0.2f);
            ((View) rootView.findViewById(R.id.calendarImage).getParent()).setAlpha(0.2f);
            ((View) rootView.findViewById(R.id.prenatalImage).getParent()).setAlpha(0.2f);
        } else {
            ((View) rootView.findViewById(R.id.toolsImage).getParent()).setAlpha(1f);
            ((View) rootView.findViewById(R.id.tipsImage).getParent()).setAlpha(1f);
            ((View) rootView.findViewById(R.id.calendarImage).getParent()).setAlpha(1f);
            ((View) rootView.findViewById(R.id.prenatalImage).getParent()).setAlpha(1f);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread; doInBackground builds the week list,
     * the picker adapter and the fling-based snap helper. The order matters: the adapter is
     * created in the background and attached only in onPostExecute, and the tab listeners and
     * first week selection come after it.
     */
    private class AssignTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            currentSelectedWeek = -1;

            // Repeats the reset from onCreateView, so the picker and circle always start from the
            // user's current week.
            PageState.getInstance().selectedWeek = ThisUser.getInstance().user.getPregnancyWeek();

            ((PregnantCircle) rootView.findViewById(R.id.pregnantCircle)).syncWeek(true);

            weekPicker = (RecyclerView) rootView.findViewById(R.id.weekPickerRecycler);
            weekLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            weekPicker.setLayoutManager(weekLayoutManager);


            // Both the week and the day shown are offset by the remote pregnancy_age_diff. The day
            // part is left out when the offset day sum is 0. For example, the default offset of -1,
            // week 12 and day 3 shows the completed 11 weeks and 2 days, and day 1 shows 11 weeks.
            int weekDiff = Integer.parseInt(RemoteConfigHelper.getRemote("pregnancy_age_diff"));

            String toSetString = "سن بارداری: " + (weekDiff + ThisUser.getInstance().user.getPregnancyWeek()) + " " +
                    getResources().getString(R.string.week);
            if (ThisUser.getInstance().user.getDayOfWeek() + weekDiff != 0) {
                toSetString += " و " + ((weekDiff + ThisUser.getInstance().user.getDayOfWeek())) + " " + getResources().getString(R.string.day);
            }

            ((TextView) rootView.findViewById(R.id.pregnancyAgeText2)).setText(toSetString);

            // Tapping the age line opens the profile through MainActivity.
            rootView.findViewById(R.id.pregnancyAgeText2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).showProfile();
                }
            });
        }

        /**
         * Builds an inclusive list of week numbers from the two remote values; 4 and 40 give 37
         * items, and a minimum above the maximum gives an empty list. A non-numeric value makes
         * parseInt throw.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            int min;
            int max;
            ArrayList<Integer> mNumbers = new ArrayList<>();

            min = Integer.parseInt(RemoteConfigHelper.getRemote("wbw_min_week"));
            max = Integer.parseInt(RemoteConfigHelper.getRemote("wbw_max_week"));
            for (int i = min; i <= max; i++) {
                mNumbers.add(i);
            }


            weekPickerAdapter = new HorizontalWeekPickerAdapter(getContext(), mNumbers);

            // Replaces the default snap target. It moves from the item currently in the snap
            // position by a step that grows with fling speed, so even a slow fling advances one
            // item. If there is no snap view it returns NO_POSITION.
            LinearSnapHelper snapHelperStart = new LinearSnapHelper() {
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

                    View centerView = findSnapView(layoutManager);
                    if (centerView == null)
                        return RecyclerView.NO_POSITION;

                    int position = layoutManager.getPosition(centerView);
                    int targetPosition = -1;
                    // faster flings skip more weeks
                    int speed = Math.abs(velocityX);
                    int shift;
                    // For example, a fling at -3500 px/s has speed 3500, which is above 3000 but
                    // not 4200, so the shift is 6 and, with the negative sign, the target is
                    // position - 6.
                    if ( speed > VELOCITY_10) {
                        shift = 10;
                    } else if (speed > VELOCITY_6)  {
                        shift = 6;
                    } else if (speed > VELOCITY_4) {
                        shift = 4;
                    } else if (speed > VELOCITY_3) {
                        shift = 3;
                    } else if (speed > VELOCITY_2) {
                        shift = 2;
                    } else {
                        shift = 1;
                    }

                    if (layoutManager.canScrollHorizontally()) {
                        targetPosition = velocityX < 0 ? position - shift : position + shift;
                    }
                    // With the horizontal manager used here only the first branch applies; if
                    // neither direction can scroll, the target stays -1 and the clamp below turns
                    // it into 0.
                    if (layoutManager.canScrollVertically()) {
                        targetPosition = velocityY < 0 ? position - shift : position + shift;
                    }

                    final int itemCount = layoutManager.getItemCount();
                    // Keeps the target inside the adapter: position 35 with a shift of 10 among 37
                    // items gives min(36, 45) = 36, and a negative target becomes 0.
                    return Math.min(itemCount - 1, Math.max(targetPosition, 0));
                }
            };
            snapHelperStart.attachToRecyclerView(weekPicker);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            weekPicker.setAdapter(weekPickerAdapter);
            // Scrolls to an adapter position equal to the pregnancy week, and does so again after
            // PregnantCircle receives the picker.
            weekPicker.scrollToPosition(ThisUser.getInstance().user.getPregnancyWeek());

            // Captured as final so each tab listener can pass the same title view to MyAnimator.
            final TextView title = (TextView) rootView.findViewById(R.id.title);
            ((PregnantCircle) rootView.findViewById(R.id.pregnantCircle)).setAdapter(weekPicker);

            weekPicker.scrollToPosition(ThisUser.getInstance().user.getPregnancyWeek());

            // Each tab listener has MyAnimator.handleSmartLayoutLine move the line to the tab's
            // slot and load its fragment, then expands the card with tabs. Articles passes its
            // title through handleExpanded; the other tabs pass theirs to MyAnimator and null to
            // handleExpanded.
            rootView.findViewById(R.id.articlesImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAnimator.handleSmartLayoutLine(getContext(),
                            rootView.findViewById(R.id.horizontalLine), 1, ArticlesFragment.newInstance(),
                            getChildFragmentManager(), 5, null, title,
                            rootView.findViewById(R.id.secondFragmentContainer));
                    handleExpanded(true,false,  getResources().getString(R.string.articles));

                }
            });
            rootView.findViewById(R.id.toolsImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAnimator.handleSmartLayoutLine(getContext(),
                            rootView.findViewById(R.id.horizontalLine), 2, WeightTrackerFragment.newInstance(),
                            getChildFragmentManager(), 5, "ابزارهای خودمراقبتی", title,
                            rootView.findViewById(R.id.secondFragmentContainer));
                    handleExpanded(true,false,  null);

                }
            });
            rootView.findViewById(R.id.tipsImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MyAnimator.handleSmartLayoutLine(getContext(),
                            rootView.findViewById(R.id.horizontalLine), 3, TipsFragment.newInstance(),
                            getChildFragmentManager(), 5, getResources().getString(R.string.tips), title,
                            rootView.findViewById(R.id.secondFragmentContainer));
                    handleExpanded(true,false,  null);
                }
            });
            rootView.findViewById(R.id.calendarImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MyAnimator.handleSmartLayoutLine(getContext(),
                            rootView.findViewById(R.id.horizontalLine), 5, CalendarFragment.newInstance(),
                            getChildFragmentManager(), 5, getResources().getString(R.string.calendar), title,
                            rootView.findViewById(R.id.secondFragmentContainer));
                    handleExpanded(true, false, null);
                }
            });
            rootView.findViewById(R.id.prenatalImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAnimator.handleSmartLayoutLine(getContext(),
                            rootView.findViewById(R.id.horizontalLine), 4, MedicalCareExpandedFragment.newInstance(),
                            getChildFragmentManager(), 5, getResources().getString(R.string.prenatal_cares2), title,
                            rootView.findViewById(R.id.secondFragmentContainer));
                    handleExpanded(true, false, null);
                }
            });
            // Opens the today-info dialog on touch down, only in NORMAL. The tag lookup keeps
            // repeated touches from stacking copies. Returning false leaves the touch unconsumed,
            // so normal click handling still sees it.
            rootView.findViewById(R.id.enterThisWeeksInfo).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        if (currentState == NORMAL) {
                            PregnantTodayInfoDialogFragment frag = PregnantTodayInfoDialogFragment.newInstance(2);
                            if (getChildFragmentManager().findFragmentByTag("tag1") == null) {
                                frag.show(getChildFragmentManager(), "tag1");
                            }
                        }
                    }
                    return false;
                }
            });


            // Scrolls the picker to the shared selected week and loads its overview, then loads
            // the landing fragment into the same container, so the landing fragment is the last
            // one loaded.
            onEvent(new WeekSelectedEvent(PageState.getInstance().selectedWeek, true));
            LoadIntoSecondFragment();
            // Starts the tips fetch with this fragment as receiver; the result arrives in
            // OnSuccess, which fills mTips and updates the badge.
            new Tips().Fetch(getContext(), PregnantLandingFragment.this, false);

            super.onPostExecute(aVoid);
        }
    }
}
