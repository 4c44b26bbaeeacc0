/*
 * Runs a landing screen whose card switches between a compact NORMAL state and two expanded
 * states: one with tabs, and one with a header in place of the tabs. Each state loads a child
 * fragment into secondFragmentContainer. The state, the card heights and the bottom-sheet color
 * live in static fields, so every instance shares them. onCreateView runs Introduce and then
 * Assign, which measure sizes, wire the tab buttons and schedule delayed work on Handlers. While
 * the fragment is resumed, EventBus events expand the card for "view more" sections, collapse it
 * on back, move and recolor the bottom sheet, light the carousel dots and route menu taps. Tips
 * fetched in the background arrive in OnSuccess, are filtered by the user's phase day, and
 * handleTips turns the unseen ones into the tips badge count.
 */
package android.padidar.madarsho.Fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Activities.ContentActivity;
import android.padidar.madarsho.Activities.JsonActivity;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Activities.SettingsActivity;
import android.padidar.madarsho.CustomComponents.TtcCircle;
import android.padidar.madarsho.DialogFragments.TtcTodayInfoDialogFragment;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.Tips;
import android.padidar.madarsho.Events.BackArrowTapped;
import android.padidar.madarsho.Events.BottomSheetColorEvent;
import android.padidar.madarsho.Events.HandleTipsEvent;
import android.padidar.madarsho.Events.HideBottomSheetEvent;
import android.padidar.madarsho.Events.LoadLegendFragment;
import android.padidar.madarsho.Events.MenuItemTappedEvent2;
import android.padidar.madarsho.Events.ResetLmpEvent;
import android.padidar.madarsho.Events.ShowBottomSheetEvent;
import android.padidar.madarsho.Events.ShowCarouselEvent;
import android.padidar.madarsho.Events.ViewmoreEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.MyAnimator;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.Vas3gHelper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.r21nomi.androidrpinterpolator.Easing;
import com.github.r21nomi.androidrpinterpolator.RPInterpolator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TtcLandingFragment extends Fragment implements IRemoteDataReceiver {
    View rootView;

    /**
     * These are static, so a new instance inherits the last values until Introduce resets them.
     * currentState is one of the three constants below, and minHeight and maxHeight are the pixel
     * heights the card animates between.
     */
    static int currentState, maxHeight, minHeight;
    static final int NORMAL = 1, EXPANDED_TABS = 2, EXPANDED_NO_TABS = 3;
    /**
     * Both lists are filled in the same order (tools, tips, calendar, articles), and their size
     * (4) is passed as the tab count to handleSmartLayoutLine.
     */
    static ArrayList<Integer> tabTextIds, tabImageIds;
    View tipsButton, calendarButton, articlesButton, toolsButton, registerToday;
    CardView cardView;
    TtcTodayInfoDialogFragment todayDialog;
    /**
     * Both are captured in Assign and handed to every toggleCardViewnHeight call, so the card's
     * bottom margin can move between the two values.
     */
    int normalMarginBottom, expandedMarginBottom;
    /**
     * Set by the first back press in NORMAL state and cleared 2500 ms later; a second press inside
     * that window leaves for the home screen.
     */
    boolean shouldExitOnBackPress;
    TtcCircle ttcCircle;
    /**
     * Holds a color resource id, not an ARGB value, and is compared with
     * BottomSheetColorEvent.color to skip animating to the color already shown.
     */
    static int currentBottomSheetColor;

    public TtcLandingFragment() {
    }

    /**
     * The argument bundle is empty; all setup happens in onCreateView.
     */
    public static TtcLandingFragment newInstance() {
        TtcLandingFragment fragment = new TtcLandingFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Introduce must run before Assign, because Assign uses the buttons, lists and todayDialog
        // that Introduce sets up.
        rootView = inflater.inflate(R.layout.fragment_purple_ttc_landing_page, container, false);
        Introduce();
        Assign();
        return rootView;
    }

    private void Introduce() {
        ((IScreenTracker) getActivity().getApplication()).trackFragment("ttcLanding");

        ttcCircle = rootView.findViewById(R.id.ttcCircle);
        ttcCircle.checkIfPeriodSurpassed();

        tabTextIds = new ArrayList<>();
        tabTextIds.add(R.id.toolsText);
        tabTextIds.add(R.id.tipsText);
        tabTextIds.add(R.id.calendarText);
        tabTextIds.add(R.id.articlesText);

        tabImageIds = new ArrayList<>();
        tabImageIds.add(R.id.toolsImage);
        tabImageIds.add(R.id.tipsImage);
        tabImageIds.add(R.id.calendarImage);
        tabImageIds.add(R.id.articlesImage);

        tipsButton = rootView.findViewById(R.id.tipsButton);
        calendarButton = rootView.findViewById(R.id.calendarButton);
        articlesButton = rootView.findViewById(R.id.articlesButton);
        toolsButton = rootView.findViewById(R.id.toolsButton);
        cardView = rootView.findViewById(R.id.cardView);
        // The listener removes itself first, so it runs only once. It records the card's laid-out
        // height as minHeight and pins the layout height to that number, so later height
        // animations start from a fixed pixel value. It fires at the first draw, after Introduce
        // has returned, so the measured height replaces the 126 dp value assigned below.
        cardView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // We have to unregister one time, because this callback will be called  continuously
                        // during the preparation of view
                        cardView.getViewTreeObserver().removeOnPreDrawListener(this);

                        minHeight = cardView.getHeight();
                        ViewGroup.LayoutParams lp = cardView.getLayoutParams();
                        lp.height = minHeight;
                        cardView.setLayoutParams(lp);

                        return true;
                    }
                });

        registerToday = rootView.findViewById(R.id.enterTodaysInfo);
        // Every new view starts in NORMAL, whatever state the shared static field held from an
        // earlier instance.
        currentState = NORMAL;
        // 126 dp in pixels, for example 126 × 3 = 378 px at density 3. The pre-draw listener above
        // later overwrites it.
        minHeight = (int) (126 * DisplayManager.getDensity(getContext()));

        TypedValue tv = new TypedValue();
        // maxHeight is only recomputed when the theme resolves actionBarSize. The resolved value
        // in tv is not used; a fixed 58 dp is used instead. If the attribute does not resolve,
        // maxHeight keeps its previous static value.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {

            int actionBarHeight = (int) (58 * DisplayManager.getDensity(getContext()));

            // The bar height is subtracted twice, plus extra padding. Example at density 3 on a
            // 1920 px display: the bar is 174 px, so 1920 − 348 − padding; with 60 px of padding
            // that gives 1512 px. A small display instead adds 6 dp: 1920 − 348 + 18 = 1590 px.
            maxHeight = (int) (DisplayManager.displayHeight(getActivity()) - 1 * actionBarHeight - 1 * actionBarHeight - getResources().getDimension(R.dimen.pregnant_expand_extrapadding));
            if (DisplayManager.displayIsTooSmall(getContext()))
                maxHeight = (int) (DisplayManager.displayHeight(getActivity()) - 1 * actionBarHeight - 1 * actionBarHeight + (6 * DisplayManager.getDensity()));
        }

        LoadIntoCardView();
        CreateDialog();
        // Sets the baseline color that the first BottomSheetColorEvent is compared with and
        // animated from.
        currentBottomSheetColor = R.color.eeeapple;
        // The bottom sheet starts pushed down by legend_height until ShowBottomSheetEvent animates
        // it back to 0.
        rootView.findViewById(R.id.bottomSheet).setTranslationY((int) getResources().getDimension(R.dimen.legend_height));

        PageState.getInstance().selectedPhase = ThisUser.getInstance().user.getTtcSituation().phase;

        // One second later, if the activity was opened with the extra "fromNotif-ovul" set to
        // "true", this removes the extra so it cannot fire again, logs the notification view and
        // simulates a tap on the calendar tab. A missing bundle or extra throws inside the try
        // block and is swallowed like the deliberate exception, so nothing happens in that case.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity().getIntent().getExtras().getString("fromNotif-ovul").equals("true")) {
                        getActivity().getIntent().removeExtra("fromNotif-ovul");
                        new ActionView(ActionEnum.ViewNotification, "ovul", null).Log();
                        rootView.findViewById(R.id.calendarButton).performClick();
                    } else throw new Exception();
                } catch (Exception e) {
                }
            }
        }, 1000);


        // With this build flag set, the articles tab label is replaced by the fixed text below.
        if (MyBuildManager.hasVideosInsteadOfArticles()) {
            ((TextView) rootView.findViewById(R.id.articlesText)).setText("ویدیوها");

        }

    }

    /**
     * Hides the container, then after 180 ms loads the "ttc" LandingFragment into it and fades it
     * back in, so the content appears after the rest of the view is set up.
     */
    public void LoadIntoCardView() {
        rootView.findViewById(R.id.secondFragmentContainer).setAlpha(0f);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentLoader.LoadFragment(getChildFragmentManager(), LandingFragment.newInstance("ttc"), R.id.secondFragmentContainer, false, getContext());
                rootView.findViewById(R.id.secondFragmentContainer).animate().alpha(1f);
            }
        }, 180);
    }

    /**
     * Picks dialog variant 2 for isTtc users and variant 1 for isNone users. If neither holds,
     * todayDialog is left unassigned.
     */
    private void CreateDialog() {
        if (ThisUser.getInstance().isTtc())
            todayDialog = TtcTodayInfoDialogFragment.newInstance(2);
        else if (ThisUser.getInstance().isNone())
            todayDialog = TtcTodayInfoDialogFragment.newInstance(1);
    }

    private void Assign() {
        // The tips fetch starts 500 ms later. The getContext check skips it if the fragment has
        // detached in the meantime. Results return through OnSuccess or OnFailure, because this
        // fragment is passed as the receiver.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    Tips tips = new Tips();
                    tips.Fetch(getContext(), TtcLandingFragment.this, false);
                }
            }
        }, 500);


        // The third carousel dot only appears for isTtc users. ShowCarouselEvent position 2
        // highlights it.
        if (ThisUser.getInstance().isTtc())
            this.rootView.findViewById(R.id.circle3).setVisibility(View.VISIBLE);
        else if (ThisUser.getInstance().isNone())
            this.rootView.findViewById(R.id.circle3).setVisibility(View.GONE);

        // Re-reads the margins after 400 ms, once enterTodaysInfo has been measured, and adds 6
        // dp. Example: margin 100 px, measured height 150 px, density 3 gives 100 − 270 + 18 =
        // −152 px.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                normalMarginBottom = ((RelativeLayout.LayoutParams) rootView.findViewById(R.id.cardView).getLayoutParams()).bottomMargin;
                expandedMarginBottom = (int) (normalMarginBottom - (rootView.findViewById(R.id.enterTodaysInfo).getMeasuredHeightAndState() * 1.8f)) + (int) (DisplayManager.getDensity() * 6);
            }
        }, 400);

        // Immediate first values. At this point the view may not be measured yet, so the measured
        // height, and the subtracted amount, can be 0 until the delayed read above replaces them.
        normalMarginBottom = ((RelativeLayout.LayoutParams) rootView.findViewById(R.id.cardView).getLayoutParams()).bottomMargin;
        expandedMarginBottom = (int) (normalMarginBottom - (rootView.findViewById(R.id.enterTodaysInfo).getMeasuredHeightAndState() * 1.8f));


        TextView titleTextView = rootView.findViewById(R.id.title);
        // Each tab passes its own index to handleSmartLayoutLine (articles 1, tools 2, tips 3,
        // calendar 4) together with its fragment and title. handleExpanded reads currentState
        // before the assignment that follows, so from NORMAL it still performs the expand
        // animation.
        articlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAnimator.handleSmartLayoutLine(TtcLandingFragment.this.getContext(), rootView.findViewById(R.id.articlesLine), 1,
                        ArticlesFragment.newInstance(), getChildFragmentManager(), tabTextIds.size(), getResources().getString(R.string.articles), titleTextView, rootView.findViewById(R.id.secondFragmentContainer));
                handleExpanded(true, null);
                currentState = EXPANDED_TABS;
            }
        });
        toolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAnimator.handleSmartLayoutLine(TtcLandingFragment.this.getContext(), rootView.findViewById(R.id.articlesLine), 2,
                        ToolsFragment.newInstance(), getChildFragmentManager(), tabTextIds.size(), getResources().getString(R.string.tools), titleTextView, rootView.findViewById(R.id.secondFragmentContainer));
                handleExpanded(true, null);
                currentState = EXPANDED_TABS;

            }
        });
        tipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAnimator.handleSmartLayoutLine(TtcLandingFragment.this.getContext(), rootView.findViewById(R.id.articlesLine), 3,
                        TipsFragment.newInstance(), getChildFragmentManager(), tabTextIds.size(),
                        getResources().getString(R.string.tips), titleTextView,
                        rootView.findViewById(R.id.secondFragmentContainer));

                handleExpanded(true, null);

                currentState = EXPANDED_TABS;

            }
        });
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAnimator.handleSmartLayoutLine(TtcLandingFragment.this.getContext(), rootView.findViewById(R.id.articlesLine), 4,
                        CalendarFragment.newInstance(), getChildFragmentManager(), tabTextIds.size(),
                        getResources().getString(R.string.calendar), titleTextView, rootView.findViewById(R.id.secondFragmentContainer));
                handleExpanded(true, null);

                currentState = EXPANDED_TABS;
            }
        });

        if (currentState == NORMAL) handleNormal();
        else if (currentState == EXPANDED_TABS) handleExpanded(true, null);

        // On ACTION_DOWN in NORMAL state only, this shows the today dialog unless it is already
        // added, which stops a second copy from opening. Returning false lets the touch continue
        // to the view's other handlers.
        rootView.findViewById(R.id.enterTodaysInfo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && currentState == NORMAL)
                    if (!todayDialog.isAdded())
                        todayDialog.show(getChildFragmentManager(), "tag1");
                return false;
            }
        });
    }

    /**
     * The guard makes repeated calls harmless. Otherwise this resets MainActivity's state to 0,
     * hides the title, reloads the landing fragment and animates the card back to minHeight. After
     * 400 ms it restores the tabs, refreshes the badge and scales the circle back to full size
     * over 120 ms.
     */
    private void handleNormal() {
        if (currentState == NORMAL) return;

        ((MainActivity) getActivity()).setCurrentState2(0);
        rootView.findViewById(R.id.title).setAlpha(0);

        FragmentLoader.LoadFragment(getChildFragmentManager(), LandingFragment.newInstance("ttc"), R.id.secondFragmentContainer, false, getContext());

        MyAnimator.toggleCardViewnHeight(minHeight, cardView, minHeight, registerToday, rootView.findViewById(R.id.articlesLine), getChildFragmentManager(),
                ((MainActivity) getActivity()), tabTextIds, tabImageIds, rootView, normalMarginBottom, expandedMarginBottom);

        currentState = NORMAL;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MyAnimator.handleTabs(true, rootView.findViewById(R.id.articlesLine), R.id.tabLinear, rootView, null);

                handleTips();

                ttcCircle.animate().scaleX(1).scaleY(1).setDuration(120).setInterpolator(new RPInterpolator(Easing.EXPO_OUT));
            }
        }, 400);
    }

    /**
     * withTabs chooses between the tabbed layout and the header layout, which gets a card 24 dp
     * taller (for example 72 px more at density 3). The badge refresh and the container fade are
     * scheduled before the early returns, so they happen even when the card is already expanded.
     * Example: tapping calendar while the tips tab is open only resets the line alpha and
     * schedules the refresh, and the card height stays the same.
     */
    private void handleExpanded(boolean withTabs, String header) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second later; the try block swallows any failure, for example if the
                // view is gone by then.
                try {
                    handleTips();
                } catch (Exception e) {
                }
            }
        }, 1000);

        // Only a change from NORMAL fades the container in. Switching between the two expanded
        // states keeps it visible.
        if (currentState == NORMAL) {
            rootView.findViewById(R.id.secondFragmentContainer).setAlpha(0f);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.findViewById(R.id.secondFragmentContainer).animate().alpha(1f);
                }
            }, 500);
        }

        if (withTabs) {
            rootView.findViewById(R.id.articlesLine).setAlpha(1f);

            if (currentState == EXPANDED_TABS) return;
            currentState = EXPANDED_TABS;

            ttcCircle.animate().scaleX(0).scaleY(0).setDuration(50);

            MyAnimator.toggleCardViewnHeight(maxHeight, cardView, minHeight, registerToday, rootView.findViewById(R.id.articlesLine), null,
                    ((MainActivity) getActivity()), tabTextIds, tabImageIds, rootView, normalMarginBottom, expandedMarginBottom);
            ((MainActivity) getActivity()).setCurrentState2(1);
            MyAnimator.handleTabs(true, rootView.findViewById(R.id.articlesLine), R.id.tabLinear, rootView, null);
        } else {
            if (currentState == EXPANDED_NO_TABS) return;
            currentState = EXPANDED_NO_TABS;
            rootView.findViewById(R.id.articlesLine).setAlpha(0f);

            ttcCircle.animate().scaleX(0).scaleY(0).setDuration(100);
            MyAnimator.toggleCardViewnHeight(maxHeight + (int) (24 * DisplayManager.getDensity()), cardView, minHeight, registerToday,
                    rootView.findViewById(R.id.articlesLine), null, ((MainActivity) getActivity()), tabTextIds, tabImageIds, rootView,
                    normalMarginBottom, expandedMarginBottom);
            MyAnimator.handleTabs(false, rootView.findViewById(R.id.articlesLine), R.id.tabLinear, rootView, header);
            ((MainActivity) getActivity()).setCurrentState2(1);
        }
    }

    /**
     * Unregistering here pairs with registering in onResume, so events only reach a resumed
     * fragment and EventBus never sees a second registration, which it rejects. PageState is
     * persisted on each pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        PageState.getInstance().saveToSp(getContext());

        FirebaseLogger.ExitedArea(getContext(), this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getContext(), this.getClass().getSimpleName());
    }

    /**
     * The card is expanded with the section's header before the section fragment loads into the
     * container. Types other than these three are ignored.
     */
    @Subscribe
    public void onEvent(ViewmoreEvent event) {
        switch (event.type) {
            case "symptoms":
                handleExpanded(false, getResources().getString(R.string.symptoms_header));
                FragmentLoader.LoadFragment(getChildFragmentManager(), SymptomsExpandedFragment.newInstance(PageState.getInstance().selectedSymptomId), R.id.secondFragmentContainer,
                        R.anim.enter, R.anim.fade_out, getContext());
                break;
            case "tips":
                handleExpanded(false, getResources().getString(R.string.tips));
                FragmentLoader.LoadFragment(getChildFragmentManager(), TipsFragment.newInstance(), R.id.secondFragmentContainer, R.anim.enter, R.anim.fade_out, getContext());
                break;
            case "medicalCare":
                handleExpanded(false, getResources().getString(R.string.medical_care));
                FragmentLoader.LoadFragment(getChildFragmentManager(), MedicalCareExpandedFragment.newInstance(), R.id.secondFragmentContainer, R.anim.enter, R.anim.fade_out, getContext());
                break;
        }

    }

    /**
     * In NORMAL state, two back presses within 2500 ms send the user to the home screen with an
     * ACTION_MAIN/CATEGORY_HOME intent; the activity is not finished. In any expanded state, back
     * collapses the card to NORMAL instead.
     */
    @Subscribe
    public void onEvent(BackArrowTapped tapped) {
        if (currentState == NORMAL) {
            if (shouldExitOnBackPress) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            } else {
                Toaster.Toast("Press Back Again To Exit", getContext(), true);
                shouldExitOnBackPress = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldExitOnBackPress = false;
                    }
                }, 2500);
            }
        } else
            handleNormal();
    }

    @Subscribe
    public void onEvent(ShowBottomSheetEvent e) {
        // Moves the sheet back up from the offset set in Introduce.
        rootView.findViewById(R.id.bottomSheet).animate().translationY(0).setDuration(300);
    }

    @Subscribe
    public void onEvent(final LoadLegendFragment event) {
        // Loads the legend for the event's date into the bottom sheet without opening it; showing
        // the sheet is a separate event.
        FragmentLoader.LoadFragment(getChildFragmentManager(), LegendFragment.newInstance(event.date), R.id.bottomSheetContainer, false, getContext());
    }

    @Subscribe
    public void onEvent(HideBottomSheetEvent e) {
        // Uses the sheet's current height as the offset, so it slides fully out of view.
        rootView.findViewById(R.id.bottomSheet).animate().translationY(rootView.findViewById(R.id.bottomSheet).getHeight()).setDuration(200);
    }

    /**
     * Does nothing if the requested color is already current. ValueAnimator.ofArgb needs API 21,
     * so newer devices blend between the two colors over 250 ms. Older ones fade the indicator out
     * over 100 ms, swap the color and fade back in over 150 ms. The current color is recorded at
     * once, before any animation ends.
     */
    @Subscribe
    public void onEvent(final BottomSheetColorEvent e) {
        if (currentBottomSheetColor == e.color) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator anim = ValueAnimator.ofArgb(ContextCompat.getColor(getContext(), currentBottomSheetColor), ContextCompat.getColor(getContext(), e.color));

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    rootView.findViewById(R.id.indicator).setBackgroundColor((int) animator.getAnimatedValue());
                }
            });
            anim.setDuration(250);
            anim.start();
        } else {

            rootView.findViewById(R.id.indicator).animate().alpha(0).setDuration(100).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A ViewPropertyAnimator keeps its listener, so clearing it here stops the
                    // fade-in's end from calling this callback again.
                    rootView.findViewById(R.id.indicator).animate().alpha(1).setDuration(150).setListener(null);
                    rootView.findViewById(R.id.indicator).setBackgroundColor(ContextCompat.getColor(getContext(), e.color));
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        currentBottomSheetColor = e.color;
    }

    @Subscribe
    public void onEvent(ShowCarouselEvent event) {
        // Highlights the dot for positions 0 to 2 and dims the other two; any other position
        // leaves the dots as they are.
        if (event.position == 0) {
            rootView.findViewById(R.id.circle1).setBackgroundResource(R.drawable.ovalshapelightpurple);
            rootView.findViewById(R.id.circle2).setBackgroundResource(R.drawable.ovalshapeverylightpurple);
            rootView.findViewById(R.id.circle3).setBackgroundResource(R.drawable.ovalshapeverylightpurple);
        } else if (event.position == 1) {
            rootView.findViewById(R.id.circle2).setBackgroundResource(R.drawable.ovalshapelightpurple);
            rootView.findViewById(R.id.circle1).setBackgroundResource(R.drawable.ovalshapeverylightpurple);

            rootView.findViewById(R.id.circle3).setBackgroundResource(R.drawable.ovalshapeverylightpurple);
        } else if (event.position == 2) {
            rootView.findViewById(R.id.circle3).setBackgroundResource(R.drawable.ovalshapelightpurple);
            rootView.findViewById(R.id.circle2).setBackgroundResource(R.drawable.ovalshapeverylightpurple);

            rootView.findViewById(R.id.circle1).setBackgroundResource(R.drawable.ovalshapeverylightpurple);
        }
    }

    /**
     * Tips kept by OnSuccess. The field is null until then, and handleTips treats null as an empty
     * list.
     */
    ArrayList<Content> mTips;

    @Subscribe
    public void onEvent(HandleTipsEvent event) {
        handleTips();
    }

    /**
     * Reloading is delegated to MainActivity.
     */
    @Subscribe
    public void onEvent(ResetLmpEvent e) {
        ((MainActivity) getActivity()).loadTtcLanginPage();
    }

    /**
     * Filters again by the current phase day, which may have changed since the fetch, then counts
     * the tips whose id is not in PageState's seen list. Example: with phase day 10 and tip days
     * null, 8, 10 and 12, the tips dated null, 10 and 12 remain; if the day-12 tip is seen, the
     * badge shows 2. A count of 0 hides the badge.
     */
    private void handleTips() {
        if (mTips == null) mTips = new ArrayList<>();
        ArrayList<Content> tipsToShow = new ArrayList<>();

        int currentPhaseDay = ThisUser.getInstance().user.getTtcSituation().phaseDay;
        for (Content tip : mTips) {
            if (tip.day != null && tip.day < currentPhaseDay)
                continue;
            tipsToShow.add(tip);
        }

        int numberOfRemaining = 0;
        for (Content tip : tipsToShow) {
            boolean isSeen = false;
            for (long id : PageState.getInstance().getSeenTips()) {
                if (tip.id == id)
                    isSeen = true;
            }

            if (!isSeen)
                numberOfRemaining++;
        }

        if (numberOfRemaining == 0) {
            rootView.findViewById(R.id.tipsCircle).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tipsCircle).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tipsNumberText)).setText(String.valueOf(numberOfRemaining));
        }
    }

    @Subscribe
    public void onEvent(MenuItemTappedEvent2 event) {
        // Tab items reuse performClick, so they take exactly the same path as tapping the tab
        // buttons.
        switch (event.item.icon) {
            case (R.drawable.home_18dp):
                handleNormal();
                break;
            case R.drawable.tools:
                rootView.findViewById(R.id.toolsButton).performClick();
                break;
            case R.drawable.symbols_tip:
                rootView.findViewById(R.id.tipsButton).performClick();
                break;
            case R.drawable.calendar:
                rootView.findViewById(R.id.calendarButton).performClick();
                break;
            case R.drawable.articles:
                rootView.findViewById(R.id.articlesButton).performClick();
                break;
            case R.drawable.info:
                // Passes MainActivity's vas3G field to the about dialog helper.
                Vas3gHelper.showAboutUsDialog(getActivity(), ((MainActivity) getActivity()).vas3G);
                break;
            case R.drawable.medical_care_symbol:
                // In NORMAL state the section opens at once. Otherwise the card collapses first
                // and the section opens after 900 ms, which is later than handleNormal's 400 ms
                // delayed step.
                if (currentState == NORMAL) {
                    onEvent(new ViewmoreEvent("medicalCare"));
                    break;
                }
                handleNormal();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onEvent(new ViewmoreEvent("medicalCare"));
                    }
                }, 900);
                break;
            case R.drawable.symbols_symptom:
                // Same sequence as medical care, using the symptoms section.
                if (currentState == NORMAL) {
                    onEvent(new ViewmoreEvent("symptoms"));
                    break;
                }
                handleNormal();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onEvent(new ViewmoreEvent("symptoms"));
                    }
                }, 900);
                break;
            case R.drawable.mag1:
                Navigator.ChangeActivitySlide(getActivity(), ContentActivity.class, "callingActivity", "mainActivity", false, true, false);
                break;
            case R.drawable.ic_settings_black_24dp:
                Navigator.ChangeActivitySlide(getActivity(), SettingsActivity.class, "callingActivity", "mainActivity", false, true, false);
                break;
            case R.drawable.ic_remove_red_eye_primaryi_dark_400_24dp:
                Navigator.ChangeActivitySlide(getActivity(), JsonActivity.class, null, null, false, true, false);
                break;
        }
    }

    /**
     * Only Tips results are handled. With no user or no ttc situation the session is logged out
     * before phaseDay is read. Tips dated before the current phase day are dropped, and undated
     * ones are kept. If none remain, the last tip in the list is kept instead; an empty list makes
     * get(-1) throw, which is swallowed and leaves mTips empty. Example: phase day 20 with tips
     * dated 5 and 12 keeps only the day-12 tip.
     */
    @Override
    public void OnSuccess(Object result) {
        if (result instanceof Tips) {
            Tips tips = (Tips) result;
            mTips = new ArrayList<>();

            if (ThisUser.getInstance().user == null || ThisUser.getInstance().user.getTtcSituation() == null) {
                SecurityService.getInstance().Logout(getActivity());
                return;
            }

            int currentPhaseDay = ThisUser.getInstance().user.getTtcSituation().phaseDay;
            for (Content tip : tips.tips) {
                if (tip.day != null && tip.day < currentPhaseDay)
                    continue;
                mTips.add(tip);
            }

            if (mTips.size() == 0) {
                try {
                    mTips.add(tips.tips.get(tips.tips.size() - 1));
                } catch (Exception unk) {
                }
            }

            handleTips();
        }
    }

    /**
     * Failures change nothing: mTips and the badge keep their previous values.
     */
    @Override
    public void OnFailure(Object result, String error) {

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

}
