/*
 * Shows the profile screen: two tabs, ProfileHealth and ProfileDemographic, in a ViewPager with a
 * SmartTabLayout, plus a sabt button. onViewCreated colors the header by pregnancy state and
 * delays Assign by 500 ms. Assign wires the pager, the starting tab and the sabt click. The static
 * viewPagerPosition records the current page for callers of getViewPagerPosition. While the
 * fragment is resumed, EventBus events drive it. BackArrowTapped animates the header and card out
 * and goes back. SabtedEvent re-enables the button. MenuItemTappedEvent2 goes back and then posts
 * the same event again after a delay.
 */
package android.padidar.madarsho.Fragments;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Events.BackArrowTapped;
import android.padidar.madarsho.Events.MenuItemTappedEvent2;
import android.padidar.madarsho.Events.SabtTapped;
import android.padidar.madarsho.Events.SabtedEvent;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.r21nomi.androidrpinterpolator.Easing;
import com.github.r21nomi.androidrpinterpolator.RPInterpolator;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileFragment extends Fragment {
    /**
     * Static, so it is shared by every instance and outlives any single fragment. It is set from
     * the "index" argument in Assign and on each page change.
     */
    private static int viewPagerPosition;
    View rootView;

    /**
     * Same as newInstance(0): the pager opens on its first tab.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("index", 0);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The value is the starting page index in the adapter order: 0 for ProfileHealth, 1 for
     * ProfileDemographic.
     */
    public static ProfileFragment newInstance(int healthOrPregnancy) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("index", healthOrPregnancy);
        fragment.setArguments(args);
        return fragment;
    }


    public ProfileFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_purple_profile, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker)getActivity().getApplication()).trackFragment("profileFragment");
        MyAppSeeHelper.setScreen("Profile");
        Introduce();
        if (ThisUser.getInstance().isPregnant()){
            rootView.findViewById(R.id.topRelative).setBackgroundResource(R.drawable.green_gradient2);
        }
        else {
            rootView.findViewById(R.id.topRelative).setBackgroundResource(R.drawable.purple_gradient);
        }
        // Assign runs 500 ms later. The getContext check skips it if the fragment was detached
        // during that time, since Assign needs a Context and the child FragmentManager.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext()!=null){
                    Assign();
                }
            }
        },500);
    }

    void Introduce(){
        // showWhiteShadow is called only when the host is MainActivity. Other hosts are left
        // unchanged.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showWhiteShadow(true);
        }
    }
    void Assign() {
        ((CardView)rootView.findViewById(R.id.cardView)).setCardElevation(0);
        SmartTabLayout viewPagerTab = (SmartTabLayout) rootView.findViewById(R.id.stickySmartTab);
        ViewPager viewPager=(ViewPager) rootView.findViewById(R.id.viewpager);
        // Both branches build the same two tabs and differ only in the indicator color.
        if (ThisUser.getInstance().isPregnant()){
            viewPagerTab.setSelectedIndicatorColors(ContextCompat.getColor(getContext(),R.color.ttcPink));
            FragmentPagerItemAdapter dateAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(),FragmentPagerItems.with(getActivity())
                    .add("وضعیت",ProfileHealth.class)
                    .add("اطلاعات فردی",ProfileDemographic.class)
                    .create());
            viewPager.setAdapter(dateAdapter);
            viewPagerTab.setViewPager(viewPager);
        }
        else {
            viewPagerTab.setSelectedIndicatorColors(ContextCompat.getColor(getContext(),R.color.orange));
            FragmentPagerItemAdapter dateAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(),FragmentPagerItems.with(getActivity())
                    .add("وضعیت",ProfileHealth.class)
                    .add("اطلاعات فردی",ProfileDemographic.class)
                    .create());
            viewPager.setAdapter(dateAdapter);
            viewPagerTab.setViewPager(viewPager);
        }
        // getArguments() must be non-null here. Both newInstance methods guarantee that by always
        // putting "index".
        int position = getArguments().getInt("index");
        viewPager.setCurrentItem(position);
        // Recorded directly because the page-change listener is added only after setCurrentItem.
        // Example: index 1 opens ProfileDemographic and sets viewPagerPosition to 1 before any
        // swipe.
        viewPagerPosition = position;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        rootView.findViewById(R.id.sabt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible sabtProgress means a submit is already pending, so further taps are
                // ignored until SabtedEvent hides it.
                if (rootView.findViewById(R.id.sabtProgress).getVisibility()==View.VISIBLE)
                    return;

                EventBus.getDefault().post(new SabtTapped());
                rootView.findViewById(R.id.sabtProgress).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.sabtText)).setTextColor(Color.TRANSPARENT);
            }
        });
    }
    /**
     * Returns the last page selected in any instance, or the starting index if the user has not
     * swiped.
     */
    public static int getViewPagerPosition(){
        return viewPagerPosition;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, matching the unregister in onPause. All three onEvent
        // handlers depend on this.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(BackArrowTapped arrowTapped){
        if (ThisUser.getInstance().isPregnant()){
            rootView.findViewById(R.id.headerText).setAlpha(0);
            rootView.findViewById(R.id.stickySmartTab).setAlpha(0);
            rootView.findViewById(R.id.topLinear).setAlpha(0);
            YoYo.with(Techniques.SlideOutDown).duration(210).playOn(rootView.findViewById(R.id.sabt));

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.topRelative).getLayoutParams();
            final ValueAnimator heightAnimator = ValueAnimator.ofInt(rootView.findViewById(R.id.topRelative).getMeasuredHeightAndState(), (DisplayManager.displayHeight(getActivity())));
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    layoutParams.height=value;
                    rootView.findViewById(R.id.topRelative).setLayoutParams(layoutParams);
                }
            });
            heightAnimator.setDuration(250);
            heightAnimator.setInterpolator(new RPInterpolator(Easing.EXPO_OUT));
            heightAnimator.start();

            rootView.findViewById(R.id.cardView).animate().translationY((int) (DisplayManager.displayHeight(getActivity())/1.5)).setInterpolator(new RPInterpolator(Easing.BOUNCE_OUT));
            getActivity().onBackPressed();
        }
        else {
            rootView.findViewById(R.id.headerText).setAlpha(0);
            rootView.findViewById(R.id.stickySmartTab).setAlpha(0);
            rootView.findViewById(R.id.topLinear).setAlpha(0);
            YoYo.with(Techniques.SlideOutDown).duration(300).playOn(rootView.findViewById(R.id.sabt));

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.topRelative).getLayoutParams();
            // For other users the target is half the display height. With displayHeight 1920,
            // topRelative grows to 960 over 100 ms, and cardView moves down by the full 1920.
            final ValueAnimator heightAnimator = ValueAnimator.ofInt(rootView.findViewById(R.id.topRelative).getMeasuredHeightAndState(), (DisplayManager.displayHeight(getActivity())/2));
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    layoutParams.height=value;
                    rootView.findViewById(R.id.topRelative).setLayoutParams(layoutParams);
                }
            });
            heightAnimator.setInterpolator(new RPInterpolator(Easing.EXPO_OUT));
            heightAnimator.setDuration(100);
            heightAnimator.start();

            rootView.findViewById(R.id.cardView).animate().translationY((DisplayManager.displayHeight(getActivity())));
            getActivity().onBackPressed();
        }
    }

    @Subscribe
    public void onEvent(SabtedEvent sabtedEvent){
        rootView.findViewById(R.id.sabtProgress).setVisibility(View.INVISIBLE);
        ((TextView)rootView.findViewById(R.id.sabtText)).setTextColor(Color.WHITE);
    }

    @Subscribe
    public void onEvent(final MenuItemTappedEvent2 event){
        // After 350 ms it goes back, then after another 850 ms it posts the same event again. Only
        // the outer step checks for a missing activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                getActivity().onBackPressed();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event);
                    }
                },850);
            }
        },350);
    }
}
