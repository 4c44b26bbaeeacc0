/*
 * Runs the TTC landing screen: a card whose inner container shows a landing fragment when
 * collapsed, or one of the articles, tools, tips or calendar fragments when expanded. The four
 * buttons, their text labels, menu events and "view more" events all lead to expand() or
 * collapse(). These two share the isCollapsed, isExpanded and isLocked flags, so each card
 * animation runs only on a real state change and calls made during it are dropped. Tips are
 * fetched once and drive an unseen-count badge. EventBus events, received only between onResume
 * and onPause, also slide and recolor the bottom sheet and update the carousel dots.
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
import android.padidar.madarsho.Activities.MessagesActivity;
import android.padidar.madarsho.Activities.SettingsActivity;
import android.padidar.madarsho.Activities.TutorialActivity;
import android.padidar.madarsho.CustomComponents.TtcCircle;
import android.padidar.madarsho.DialogFragments.TtcTodayInfoDialogFragment;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.Tips;
import android.padidar.madarsho.Events.BackArrowTapped;
import android.padidar.madarsho.Events.BlurOthersEvent;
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
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.Vas3gHelper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.r21nomi.androidrpinterpolator.Easing;
import com.github.r21nomi.androidrpinterpolator.RPInterpolator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TtcLandingFragmentNew extends Fragment implements IRemoteDataReceiver {
    View rootView;
    TtcTodayInfoDialogFragment todayDialog;
    ArrayList<Content> mTips;
    /**
     * Both are read from the laid-out card 100 ms after onViewCreated and are the targets
     * collapse() animates back to; until then they are 0.
     */
    int normalMarginBottom, originalCardViewHeight;
    CardView cardView;
    /**
     * After the first collapse() these flags describe one state: isCollapsed and isExpanded are
     * opposites. isLocked is true only during the 250 ms after a card animation starts, and
     * expand() and collapse() return at once while it is set.
     */
    boolean isCollapsed, isLocked, isExpanded;
    View line;
    float horizontalLineMargin;
    MainActivity mainActivity;
    /**
     * Stays 0 if the theme does not resolve actionBarSize; the expanded height and the negative
     * bottom margin are multiples of it.
     */
    float actionBarSize;
    TextView titleTextView;
    /**
     * Armed by the first back press while collapsed; a second press within 2.5 s leaves to the
     * home screen.
     */
    boolean shouldExitOnBackPress = false;

    /**
     * Holds a color resource id, not a resolved ARGB value; BottomSheetColorEvent.color is
     * compared against it as an id.
     */
    int currentBottomSheetColor;

    public static TtcLandingFragmentNew newInstance() {

        Bundle args = new Bundle();

        TtcLandingFragmentNew fragment = new TtcLandingFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ttc_landing_fragment_new, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((IScreenTracker) getActivity().getApplication()).trackFragment("ttcLanding2");
        MyAppSeeHelper.setScreen("TtcLanding");

        cardView = view.findViewById(R.id.cardView);

        // The flags start as collapsed, so the delayed collapse() below skips its animation and
        // only loads the landing fragment.
        isCollapsed = true;
        isLocked = false;
        isExpanded = false;
        TypedValue tv = new TypedValue();
        // Converts the theme's actionBarSize dimension to pixels for the card height and margin
        // math.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSize = (TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()));
        }

        horizontalLineMargin = getResources().getDimension(R.dimen.horizontal_line_margin);

        super.onViewCreated(view, savedInstanceState);
        TtcCircle c = rootView.findViewById(R.id.ttcCircle);
        c.checkIfPeriodSurpassed();
        // The third carousel dot and dialog variant 2 are used when isTtc() is true, variant 1
        // when isNone() is true; in any other state todayDialog stays null and the "enter today's
        // info" tap does nothing.
        if (ThisUser.getInstance().isTtc()) {
            rootView.findViewById(R.id.circle3).setVisibility(View.VISIBLE);
            todayDialog = TtcTodayInfoDialogFragment.newInstance(2);
        } else if (ThisUser.getInstance().isNone()) {
            todayDialog = TtcTodayInfoDialogFragment.newInstance(1);
            rootView.findViewById(R.id.circle3).setVisibility(View.GONE);
        }


        currentBottomSheetColor = R.color.eeeapple;
        // The bottom sheet starts pushed down by legend_height and stays there until a
        // ShowBottomSheetEvent slides it to 0.
        rootView.findViewById(R.id.bottomSheet).setTranslationY((int) getResources().getDimension(R.dimen.legend_height));
        line = rootView.findViewById(R.id.articlesLine);
        // The selected phase is seeded from the user's current phase only when a TTC situation
        // exists.
        if (ThisUser.getInstance().user != null && ThisUser.getInstance().user.getTtcSituation() != null)
            PageState.getInstance().selectedPhase = ThisUser.getInstance().user.getTtcSituation().phase;


        // After one second, an activity opened with extra "fromNotif-ovul" equal to "true" logs
        // the notification view and opens the calendar through a button click. The extra is
        // removed so this happens once. Missing extras or a null string throw, the else branch
        // throws on purpose, and the empty catch turns every such case into a no-op.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity().getIntent().getExtras().getString("fromNotif-ovul").equals("true")) {
                        getActivity().getIntent().removeExtra("fromNotif-ovul");
                        new ActionView(ActionEnum.ViewNotification, "ovul", null).Log();
                        rootView.findViewById(R.id.calendarButton).performClick();
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {

                }
            }
        }, 1000);

        // When MyBuildManager.hasVideosInsteadOfArticles() is true, the articles label gets
        // different text; the button still opens ArticlesFragment.
        if (MyBuildManager.hasVideosInsteadOfArticles())
            ((TextView) rootView.findViewById(R.id.articlesText)).setText("ویدیوها");

        // This fragment is the receiver, so the fetched Tips arrive in OnSuccess, which fills
        // mTips and updates the badge.
        new Tips().Fetch(getContext(), this, false);

        view.findViewById(R.id.enterTodaysInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isAdded() check keeps the same dialog instance from being added twice.
                // commitAllowingStateLoss lets the add go through even after the activity state
                // has been saved.
                if (todayDialog != null && !todayDialog.isAdded())
                    getChildFragmentManager().beginTransaction().add(todayDialog, "tag1").commitAllowingStateLoss();

            }
        });
        view.findViewById(R.id.articlesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 1 to 4 is the slot, left to right, that the indicator line slides
                // under; the other three buttons use 2, 3 and 4.
                expand(ArticlesFragment.newInstance(), true, getResources().getString(R.string.articles3), 1);
            }
        });

        view.findViewById(R.id.toolsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expand(ToolsFragment.newInstance(), true, getResources().getString(R.string.tools), 2);
            }
        });

        view.findViewById(R.id.tipsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scheduled before expand() but run 500 ms after the tap, so the badge is
                // recounted after TipsFragment has been loaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleTips();
                    }
                }, 500);
                expand(TipsFragment.newInstance(), true, getResources().getString(R.string.tips), 3);
            }
        });
        view.findViewById(R.id.calendarButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expand(CalendarFragment.newInstance(), true, getResources().getString(R.string.calendar), 4);
            }
        });

        // Each text label forwards to its button with performClick, so label and icon taps follow
        // the same path, including the delayed tips recount.
        view.findViewById(R.id.toolsText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.toolsButton).performClick();
            }
        });
        view.findViewById(R.id.tipsText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.tipsButton).performClick();
            }
        });
        view.findViewById(R.id.calendarText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.calendarButton).performClick();
            }
        });
        view.findViewById(R.id.articlesText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.articlesButton).performClick();
            }
        });

        mainActivity = (MainActivity) getActivity();

        titleTextView = rootView.findViewById(R.id.title);

        // Measured sizes are 0 until the first layout pass, so the card's margin and height are
        // read 100 ms later, not during onViewCreated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                normalMarginBottom = ((RelativeLayout.LayoutParams) rootView.findViewById(R.id.cardView).getLayoutParams()).bottomMargin;
                originalCardViewHeight = cardView.getMeasuredHeightAndState();
                collapse();
            }
        }, 100);

    }

    /**
     * Returns at once while locked. Otherwise it marks the activity state 0, clears the title and
     * hides the indicator line. Only when coming from the expanded state does it reverse
     * expand()'s animations and lock for 250 ms. It ends by loading LandingFragment into the inner
     * container whenever it is not locked, including when the card was already collapsed.
     */
    private void collapse() {
        if (isLocked)
            return;

        ((MainActivity) getActivity()).setCurrentState2(0);

        titleTextView.setText("");
        line.setVisibility(View.GONE);

        if (!isCollapsed) {
            mainActivity.showWhiteShadow(false);
            isExpanded = false;
            isCollapsed = true;
            isLocked = true;

            rootView.findViewById(R.id.iconsLinear).animate().translationY(0).setDuration(250);
            rootView.findViewById(R.id.textsLinear).animate().scaleY(1).setDuration(250);
            rootView.findViewById(R.id.enterTodaysInfo).animate().alpha(1).setDuration(110);
            rootView.findViewById(R.id.ttcCircle).animate().scaleX(1).scaleY(1).setDuration(220);

            // Animates the card from its current height back to the height captured at start-up,
            // for example 1567 px down to 900 px over 120 ms.
            ValueAnimator va = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(), originalCardViewHeight);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                    rlp.height = value;
                    cardView.setLayoutParams(rlp);
                }
            });
            va.setDuration(120);
            va.setInterpolator(new RPInterpolator(Easing.SINE_OUT));
            va.start();

            // Starts from the value expand() set. With actionBarSize 168 px, 1.2 × 168 = 201.6,
            // cast to 201, so the margin runs from -201 back to normalMarginBottom.
            ValueAnimator va2 = ValueAnimator.ofInt(-(int) (1.2 * actionBarSize), normalMarginBottom);
            va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                    rlp.bottomMargin = value;
                    cardView.setLayoutParams(rlp);
                }
            });
            va2.setDuration(130);
            va2.setInterpolator(new RPInterpolator(Easing.SINE_OUT));
            va2.start();
            // Restores a 2 dp shadow, converted to pixels by density; expand() sets the elevation
            // to 0.
            cardView.setCardElevation(2 * DisplayManager.getDensity());

            // The lock lasts 250 ms, as long as the longest view animation started above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLocked = false;
                }
            }, 250);
        }
        FragmentLoader.LoadFragment(getChildFragmentManager(), LandingFragment.newInstance("ttc"), R.id.secondFragmentContainer, false, getContext());
    }

    /**
     * Loads the given fragment into the inner container and animates the card open if it is not
     * already open. shouldShowLine and position (1 to 4) place the tab indicator; a null title
     * hides the title view. Each caller in this class passes a non-null string title.
     */
    private void expand(Fragment fragment, boolean shouldShowLine, String title, int position) {
        if (isLocked)
            return;

        ((MainActivity) getActivity()).setCurrentState2(1);
        // The child fragment is replaced on every accepted call, so switching tabs while expanded
        // only swaps content and moves the line.
        FragmentLoader.LoadFragment(getChildFragmentManager(), fragment, R.id.secondFragmentContainer, R.anim.enter, R.anim.fade_out, getContext());
        if (!shouldShowLine)
            line.setVisibility(View.GONE);
        else {
            if (line.getVisibility() == View.GONE) {
                line.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(300).playOn(line);
            }

            // The width between the two margins is split into four slots. For example, 1080 px
            // wide with a 48 px margin gives (1080 − 96) / 4 = 246, so position 3 slides the line
            // to 2 × 246 = 492.
            int w = (int) (DisplayManager.displayWidth(getActivity()) - 2 * horizontalLineMargin) / 4;
            ViewGroup.LayoutParams lp = line.getLayoutParams();
            lp.width = w;
            line.setLayoutParams(lp);
            line.animate().translationX((position - 1) * w).setDuration(95).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The same translation is issued again over 90 ms, and the listener is
                    // cleared, because a ViewPropertyAnimator keeps its listener for every later
                    // animate() call on the same view.
                    line.animate().translationX((position - 1) * w).setDuration(90).setListener(null);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }


        // The card animates only on the first expansion; later calls while expanded skip this
        // block.
        if (!isExpanded) {
            ((MainActivity) getActivity()).showWhiteShadow(true);
            isCollapsed = false;
            isExpanded = true;
            isLocked = true;

            rootView.findViewById(R.id.iconsLinear).animate().translationY(rootView.findViewById(R.id.textsLinear).getMeasuredHeight()).setDuration(250);
            rootView.findViewById(R.id.textsLinear).animate().scaleY(0).setDuration(120);
            rootView.findViewById(R.id.enterTodaysInfo).animate().alpha(0).setDuration(50);
            rootView.findViewById(R.id.ttcCircle).animate().scaleX(0).scaleY(0).setDuration(50);

            // Target height is the display height minus 2.1 action-bar heights; for example 1920 −
            // 2.1 × 168 = 1567.2, cast to 1567 px.
            ValueAnimator va = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(), (int) (DisplayManager.displayHeight(getActivity()) - 2.1 * actionBarSize));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                    rlp.height = value;
                    cardView.setLayoutParams(rlp);
                }
            });
            va.setInterpolator(new RPInterpolator(Easing.EXPO_OUT));
            va.setDuration(110);
            va.start();

            // Drives the bottom margin from its normal value to −1.2 action-bar heights;
            // collapse() runs the same range in reverse.
            ValueAnimator va2 = ValueAnimator.ofInt(normalMarginBottom, -(int) (1.2 * actionBarSize));
            va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                    rlp.bottomMargin = value;
                    cardView.setLayoutParams(rlp);
                }
            });
            va2.setDuration(190);
            va2.setInterpolator(new RPInterpolator(Easing.EXPO_OUT));
            va2.start();
            // The shadow is removed while expanded and restored to 2 dp by collapse().
            cardView.setCardElevation(0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLocked = false;
                }
            }, 250);
        }

        final TextView t = rootView.findViewById(R.id.title);
        // A null title leaves the view invisible at alpha 0, so a later non-null title fades in
        // from 0 over 150 ms.
        if (title == null) {
            t.setVisibility(View.INVISIBLE);
            t.setAlpha(0);
        } else {
            t.setVisibility(View.VISIBLE);
            t.animate().alpha(1).setDuration(150);
            t.setText(title);

        }
    }

    @Subscribe
    public void onEvent(ShowCarouselEvent event) {
        // Highlights one of the three carousel dots for position 0, 1 or 2 and dims the other two;
        // any other position leaves the dots unchanged.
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

    @Override
    public void OnSuccess(Object message) {
        // Keeps tips whose day is null or not before the user's current phase day. For example,
        // with phaseDay 5 and days [3, null, 5, 8], the kept tips are null, 5 and 8. Other message
        // types are ignored.
        if (message instanceof Tips) {

            Tips tips = (Tips) message;
            mTips = new ArrayList<>();

            if (ThisUser.getInstance().user != null && ThisUser.getInstance().user.getTtcSituation() != null) {
                int phaseDay = ThisUser.getInstance().user.getTtcSituation().phaseDay;
                for (Content content : tips.tips) {
                    if (content.day != null && content.day < phaseDay) {
                    } else {
                        mTips.add(content);
                    }
                }

                // If every tip is filtered out, the last tip of the full list is kept instead. The
                // empty catch covers an empty list, where get(-1) throws.
                if (mTips.size() == 0) {
                    try {
                        mTips.add(tips.tips.get(tips.tips.size() - 1));
                    } catch (Exception e) {

                    }
                }
                handleTips();
            } else {
                // Without a user or TTC situation the tips cannot be filtered, and the user is
                // logged out.
                SecurityService.getInstance().Logout(getActivity());
            }
        }
    }

    @Subscribe
    public void onEvent(ShowBottomSheetEvent event) {
        // Translation 0 places the bottom sheet fully in view.
        rootView.findViewById(R.id.bottomSheet).animate().translationY(0).setDuration(300);
    }

    @Subscribe
    public void onEvent(LoadLegendFragment fragment) {
        // Shows the legend for the event's date in the bottom sheet container, replacing whatever
        // is there.
        FragmentLoader.LoadFragment(getChildFragmentManager(), LegendFragment.newInstance(fragment.date), R.id.bottomSheetContainer, false, getContext());
    }

    @Subscribe
    public void onEvent(HideBottomSheetEvent event) {
        // Slides the sheet down by its own height, moving it off the bottom edge.
        rootView.findViewById(R.id.bottomSheet).animate().translationY(rootView.findViewById(R.id.bottomSheet).getHeight()).setDuration(200);
    }

    @Subscribe
    public void onEvent(final BottomSheetColorEvent event) {
        // Both values are color resource ids, so a repeated id skips the animation entirely.
        if (currentBottomSheetColor == event.color)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, ofArgb blends smoothly between the two resolved colors over
            // 250 ms.
            ValueAnimator va = ValueAnimator.ofArgb(ContextCompat.getColor(getContext(), currentBottomSheetColor), ContextCompat.getColor(getContext(), event.color));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rootView.findViewById(R.id.indicator).setBackgroundColor((int) animation.getAnimatedValue());
                }
            });
            va.setDuration(250);
            va.start();
        } else {
            // Before Lollipop the indicator fades out over 100 ms, takes the new color, then fades
            // back in over 150 ms.
            rootView.findViewById(R.id.indicator).animate().alpha(0).setDuration(100).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener is cleared so that the fade-in's end does not call this
                    // onAnimationEnd again and restart the fade.
                    rootView.findViewById(R.id.indicator).animate().alpha(1).setDuration(150).setListener(null);

                    rootView.findViewById(R.id.indicator).setBackgroundColor(ContextCompat.getColor(getContext(), event.color));
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }


        // Updated at once, before the animation ends, so an event arriving mid-animation is
        // compared against the new color.
        currentBottomSheetColor = event.color;

    }

    /**
     * Recounts unseen tips for the badge. phaseDay defaults to 0 when the user or situation is
     * missing, because the exception is swallowed. Tips with a null day or a day not before
     * phaseDay are then checked against PageState's seen ids. A count of 0, which includes mTips
     * not yet fetched, hides the badge.
     */
    private void handleTips() {
        int phaseDay = 0;
        try {
            phaseDay = ThisUser.getInstance().user.getTtcSituation().phaseDay;
        } catch (Exception e) {
        }


        if (mTips == null)
            mTips = new ArrayList<>();

        ArrayList<Content> validTips = new ArrayList<>();
        for (Content content : mTips) {
            if (content.day != null && content.day < phaseDay) {

            } else {
                validTips.add(content);
            }
        }

        int unseenTipsCount = 0;

        for (Content validTip : validTips) {
            boolean isSeen = false;
            // Each tip is checked against every seen id. The boolean flag makes a tip count once,
            // even if its id appears several times in the seen list.
            for (Long seen : PageState.getInstance().getSeenTips())
                if (validTip.id == seen)
                    isSeen = true;

            if (!isSeen) {
                unseenTipsCount++;
            }

        }

        if (unseenTipsCount == 0) {
            rootView.findViewById(R.id.tipsCircle).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tipsCircle).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tipsNumberText)).setText(String.valueOf(unseenTipsCount));
        }
    }

    /**
     * A failed fetch leaves mTips and the badge as they were.
     */
    @Override
    public void OnFailure(Object sender, String errorMessage) {

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration is paired with register() in onResume, so events are handled only while
        // this fragment is resumed.
        EventBus.getDefault().unregister(this);
        // Persists PageState, which holds the seen-tip ids and the selected phase read elsewhere
        // in this class.
        PageState.getInstance().saveToSp(getContext());
        FirebaseLogger.ExitedArea(getContext(),this.getClass().getSimpleName());

    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getContext(),this.getClass().getSimpleName());

    }

    @Subscribe
    public void onEvent(ViewmoreEvent event) {
        // Expands without the indicator line, so position -1 is never used for placement. Unknown
        // types fall through and do nothing. "symptoms" opens the symptom stored in
        // PageState.selectedSymptomId.
        switch (event.type) {
            case "medicalCare":
                expand(MedicalCareExpandedFragment.newInstance(), false, getResources().getString(R.string.medical_care), -1);
                break;

            case "symptoms":
                expand(SymptomsExpandedFragment.newInstance(PageState.getInstance().selectedSymptomId), false, getResources().getString(R.string.symptoms_header), -1);
                break;

            case "tips":
                expand(TipsFragment.newInstance(), false, getResources().getString(R.string.tips), -1);
                break;

        }
    }


    @Subscribe
    public void onEvent(BackArrowTapped event) {

        // When expanded, back collapses the card. When collapsed, the first press shows a toast
        // and opens a 2.5 s window. A second press inside it sends a HOME intent, which moves to
        // the launcher without finishing the activity. If collapse() is locked, the press has no
        // effect.
        if (isCollapsed) {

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
        } else {
            collapse();
        }

    }

    @Subscribe
    public void onEvent(MenuItemTappedEvent2 event) {
        // Menu items are identified by their icon resource id. Tab icons reuse the button click
        // paths, and the others open activities or a dialog.
        switch (event.item.icon) {
            case R.drawable.home_18dp:
                collapse();
                break;
            case R.drawable.articles:
                rootView.findViewById(R.id.articlesButton).performClick();
                break;
            case R.drawable.calendar:
                rootView.findViewById(R.id.calendarButton).performClick();
                break;
            case R.drawable.tools:
                rootView.findViewById(R.id.toolsButton).performClick();
                break;
            case R.drawable.mag1:

                Navigator.ChangeActivitySlide(getActivity(), ContentActivity.class, "callingActivity", "mainActivity", false, true, false);
                break;
            case R.drawable.symbols_tip:
                rootView.findViewById(R.id.tipsButton).performClick();
                break;
            case R.drawable.messagebubble2:
                // The two message icons open the same activity and differ only in the "pezeshki"
                // extra, "false" or "true".
                Navigator.ChangeActivitySlide(getActivity(), MessagesActivity.class, "pezeshki", "false", false, true, false);
                break;
            case R.drawable.messagebubble:
                Navigator.ChangeActivitySlide(getActivity(), MessagesActivity.class, "pezeshki", "true", false, true, false);
                break;
            case R.drawable.ic_remove_red_eye_primaryi_dark_400_24dp:

                Navigator.ChangeActivitySlide(getActivity(), JsonActivity.class, null, null, false, true, false);
                break;
            case R.drawable.ic_settings_black_24dp:
                Navigator.ChangeActivitySlide(getActivity(), SettingsActivity.class, "callingActivity", "mainActivity", false, true, false);
                break;
            case R.drawable.ic_headset_mic_black_24dp:
                Navigator.ChangeActivitySlide(getActivity(), TutorialActivity.class, null, null, false, true, false);
                break;
            case R.drawable.info:
                Vas3gHelper.showAboutUsDialog(getActivity(), ((MainActivity) getActivity()).vas3G);
                break;
            case R.drawable.symbols_symptom:
                // When expanded, the card is collapsed first. The expansion is sent 900 ms later,
                // well after collapse()'s 250 ms lock has cleared, so expand() is not ignored.
                if (isCollapsed)
                    onEvent(new ViewmoreEvent("symptoms"));
                else {
                    collapse();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onEvent(new ViewmoreEvent("symptoms"));
                        }
                    }, 900);
                }

                break;
            case R.drawable.medical_care_symbol:
                if (isCollapsed)
                    onEvent(new ViewmoreEvent("medicalCare"));
                else {
                    collapse();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onEvent(new ViewmoreEvent("medicalCare"));
                        }
                    }, 900);
                }
                break;
        }
    }


    @Subscribe
    public void onEvent(HandleTipsEvent event) {
        // Lets other screens ask for a badge recount, for example after tips have been marked
        // seen.
        handleTips();
    }

    @Subscribe
    public void onEvent(ResetLmpEvent event) {
        ((MainActivity) getActivity()).loadTtcLanginPage();
    }


    /**
     * Dims the tools, tips and calendar buttons to 20% opacity or restores them. The articles
     * button is left unchanged in both cases.
     */
    @Subscribe
    public void onEvent(BlurOthersEvent event) {

        if (event.shouldBlur) {
            rootView.findViewById(R.id.toolsButton).setAlpha(0.2f);
            rootView.findViewById(R.id.tipsButton).setAlpha(0.2f);
            rootView.findViewById(R.id.calendarButton).setAlpha(0.2f);
        } else {
            rootView.findViewById(R.id.toolsButton).setAlpha(1f);
            rootView.findViewById(R.id.tipsButton).setAlpha(1f);
            rootView.findViewById(R.id.calendarButton).setAlpha(1f);
        }
    }


}
