/*
 * Screen-size-aware animation helpers for a tab indicator line, tab containers and a collapsible
 * info card. init must run first, since the tab-line width is computed from the stored screen
 * width. toggleCardViewnHeight chooses between expanding and collapsing the card by comparing its
 * current height to the collapsed height, then drives expandView or collapseView together with
 * handleTexts, which shifts some views down and hides or reveals text views. Height and
 * bottom-margin changes run as ValueAnimators that rewrite the card's RelativeLayout parameters on
 * every frame.
 */
package android.padidar.madarsho.Utility;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.r21nomi.androidrpinterpolator.Easing;
import com.github.r21nomi.androidrpinterpolator.RPInterpolator;

import java.util.ArrayList;

public class MyAnimator {
    /**
     * Screen density and display size in pixels, set by init and zero until then.
     */
    static float density;
    static int screenWidth;
    static int screenHeight;

    public static void init(Activity activity) {
        density = DisplayManager.getDensity(activity);
        screenWidth = DisplayManager.displayWidth(activity);
        screenHeight = DisplayManager.displayHeight(activity);
    }

    public static void handleSmartLayoutLine(final Context context, final View line, final int position, final Fragment fragmentToLoad, final FragmentManager fragmentManager, int totalPresses, String headerText, final TextView headerTextView, View customTab){
        // Width of one tab slot: the usable width after the two side margins, split evenly with
        // integer division. For a 1080 px screen, 40 px margins and 4 tabs: (1080 - 80) / 4 = 250
        // px. totalPresses must not be zero.
        final int width = (int) (screenWidth - (context.getResources().getDimension(R.dimen.horizontal_line_margin) * 2.0f)) / totalPresses;
        ViewGroup.LayoutParams params = line.getLayoutParams();
        params.width = width;
        line.setLayoutParams(params);
        // position is 1-based, so the first tab sits at 0 and tab 3 at 2 * 250 = 500 px in the
        // example above.
        line.animate().translationX((position - 1) * width).setDuration(95).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the listener here keeps the end of this and later animations on the
                // same view from loading the fragment again.
                line.animate().translationX((position - 1) * width).setDuration(90).setListener(null);
                // The fragment is loaded 180 ms after the slide ends, into secondFragmentContainer
                // with enter and fade_out animations, and is added to the back stack.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentLoader.LoadFragment(fragmentManager, fragmentToLoad, R.id.secondFragmentContainer, R.anim.enter, R.anim.fade_out, context);
                    }
                }, 180);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // A null header hides the text view at once; otherwise the new text is set and the view
        // fades in over 150 ms.
        if (headerText == null) {
            headerTextView.setVisibility(View.INVISIBLE);
            headerTextView.setAlpha(0);
        } else {
            headerTextView.setVisibility(View.VISIBLE);
            headerTextView.animate().alpha(1).setDuration(150);
            headerTextView.setText(headerText);
        }
    }

    /**
     * Entering scales the view found by rootId back to full height; leaving hides the second
     * container, squashes that view to zero height over 200 ms and, when title is given, sets the
     * title text view.
     */
    public static void handleTabs(boolean enter, View secondFragmentContainer, int rootId, View rootView, String title) {
        if (enter) {
            rootView.findViewById(rootId).animate().scaleY(1).setDuration(200);
        } else {
            secondFragmentContainer.setVisibility(View.INVISIBLE);
            rootView.findViewById(rootId).animate().scaleY(0).setDuration(200);
            if (title != null) {
                ((TextView) rootView.findViewById(R.id.title)).setText(title);
            }
        }
    }

    public static void toggleCardViewnHeight(final int cHeight, final CardView infoCArdView, final int cTranslate,
                                             final View content, final View line, FragmentManager fragM,
                                             MainActivity activity, final ArrayList<Integer> texts,
                                             final ArrayList<Integer> translatedViews, final View rootView,
                                             int collapsedMargin, int endMargin) {
        // The card counts as collapsed only when its height equals cTranslate exactly, which is
        // also the target height collapseView is given.
        int currentHeight = infoCArdView.getHeight();
        //when collapseView
        if (currentHeight == cTranslate) {
            // Each branch runs only when the activity's showWhiteShadow returns true for it.
            if (activity.showWhiteShadow(true)) {
                content.animate().alpha(0.0f);
                expandView(infoCArdView, cHeight, collapsedMargin, endMargin);
                handleTexts(rootView, texts, translatedViews, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The line is revealed 150 ms later, after the 110 ms expand animation has
                        // had time to finish.
                        line.setVisibility(View.VISIBLE);
                    }
                }, 150);
            }
        } //when expandView
        else if (activity.showWhiteShadow(false)) {
            line.setVisibility(View.INVISIBLE);
            content.animate().alpha(1);
            collapseView(infoCArdView, cTranslate, collapsedMargin, endMargin);
            handleTexts(rootView, texts, translatedViews, false);
        }
    }

    public static void handleTexts(final View view, final ArrayList<Integer> texts, final ArrayList<Integer> TranslateView, final boolean visible) {
        // When visible, views shift down 12 dp, for example 24 px at density 2; otherwise they
        // return to 0.
        int distance = visible ? (int) (12.0f * DisplayManager.getDensity()) : 0;
        for (Integer id : TranslateView) {
            view.findViewById(id).animate().translationY(distance).setDuration(20);
        }
        // Texts are hidden at once when showing, but made visible again only 120 ms later when
        // hiding, after the 20 ms shift back.
        if (visible) {
            for (Integer id : texts) {
                if (visible) {
                    view.findViewById(id).setAlpha(0);
                } else {
                    view.findViewById(id).setAlpha(1);
                }
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Integer id : texts) {
                        if (visible) {
                            view.findViewById(id).setAlpha(0);
                        } else {
                            view.findViewById(id).setAlpha(1);
                        }
                    }
                }
            }, 120);
        }
    }

    /**
     * Animates the card from its current measured height to collapsedHeight over 120 ms and its
     * bottom margin from endMargin to collapsedMargin over 130 ms; the card's parent must be a
     * RelativeLayout, since each frame casts its layout params. Elevation jumps to 2 dp at the
     * start rather than animating.
     */
    public static void collapseView(final CardView cardView, int collapsedHeight, int collapsedMargin, int endMargin) {
        ValueAnimator slidAnimation = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(),
                collapsedHeight);
        slidAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                params.height = value;
                cardView.setLayoutParams(params);
            }
        });
        slidAnimation.setDuration(120);
        slidAnimation.setInterpolator(new RPInterpolator(Easing.SINE_OUT));
        slidAnimation.start();

        ValueAnimator TranslateAnimation = ValueAnimator.ofInt(endMargin,
                collapsedMargin);
        TranslateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                params.bottomMargin = value;
                cardView.setLayoutParams(params);
            }
        });
        TranslateAnimation.setDuration(130);
        TranslateAnimation.setInterpolator(new RPInterpolator(Easing.SINE_OUT));
        TranslateAnimation.start();
        cardView.setCardElevation(2.0f * (DisplayManager.getDensity()));
    }

    /**
     * Mirror of collapseView: height grows to cHeight and the bottom margin moves from
     * initialMargin to finalMargin, both over 110 ms with an exponential ease-out, and elevation
     * drops to 0 at once.
     */
    public static void expandView(final CardView cardView, int cHeight, int initialMargin, int finalMargin) {
        ValueAnimator slidAnimation = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(),
                cHeight);
        slidAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                params.height = value;
                cardView.setLayoutParams(params);
            }
        });
        slidAnimation.setInterpolator(new RPInterpolator(Easing.EXPO_OUT));
        slidAnimation.setDuration(110);
        slidAnimation.start();
        ValueAnimator TranslateAnimation = ValueAnimator.ofInt(initialMargin, finalMargin);
        TranslateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                params.bottomMargin = value;
                cardView.setLayoutParams(params);
            }
        });
        TranslateAnimation.setDuration(110);
        TranslateAnimation.setInterpolator(new RPInterpolator(Easing.EXPO_OUT));
        TranslateAnimation.start();
        cardView.setCardElevation(0);
    }
}
