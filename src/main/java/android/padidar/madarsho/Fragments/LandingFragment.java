/*
 * Landing screen for the pregnant and ttc modes. Shortly after the view is created, it fetches a
 * week overview, and OnSuccess turns that overview into argument Bundles for a tabbed ViewPager.
 * ThisUser.isPregnant decides which overview is fetched, while the "mode" argument and the user's
 * state decide which tabs are built. A second timer repeats the fetch if no result has arrived
 * within three seconds. The selected tab is kept in shared preferences and in a static field, and
 * every selection is posted on the EventBus as a ShowCarouselEvent.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Dtos.PregnantWeekOverview;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.TtcWeekOverview;
import android.padidar.madarsho.Events.LoadEmbryoEvent;
import android.padidar.madarsho.Events.ShowCarouselEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class LandingFragment extends Fragment implements IRemoteDataReceiver {
    /**
     * Kept so that the delayed runnables and OnSuccess can reach views after onCreateView has
     * returned.
     */
    View rootView;
    /**
     * Set only by OnSuccess. The three-second fallback fetch runs only while it is still false.
     */
    boolean gotData;
    /**
     * Static, so one position is shared by every LandingFragment instance.
     */
    static int currentViewPagerPosition;

    /**
     * Assign compares "mode" only with "pregnant" and "ttc".
     */
    public static LandingFragment newInstance(String mode) {
        LandingFragment fragment = new LandingFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_purple_landing, container, false);

        isIrrelevant = false;

        // PageState is shared, and 0 means no week has been chosen yet. In that case the user's
        // pregnancy week becomes the default; a week picked earlier is kept.
        if(PageState.getInstance().selectedWeek==0)
            PageState.getInstance().selectedWeek  = ThisUser.getInstance().user.getPregnancyWeek();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((IScreenTracker)getActivity().getApplication()).trackFragment("landing");
        // The first fetch waits 380 ms and shows the progress bar. Assign hides the bar once the
        // pager is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.landingProgress).setVisibility(View.VISIBLE);
                if (ThisUser.getInstance().isPregnant()) {
                    // Pregnant users get the overview for the selected week; everyone else gets
                    // the ttc overview for their current phase.
                    new PregnantWeekOverview(getContext(),PageState.getInstance().selectedWeek)
                            .Fetch(LandingFragment.this,false,getActivity());
                } else {
                    new TtcWeekOverview(getContext(),ThisUser.getInstance().user.getTtcSituation().phase)
                            .Fetch(LandingFragment.this,false,getActivity());
                }
            }
        }, 380);

        //get data after 3 seconds if there is no return
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!gotData){
                    // Any exception thrown by the retry is swallowed, so a late timer does not
                    // propagate an error.
                    try {
                        if (ThisUser.getInstance().isPregnant()) {
                            new PregnantWeekOverview(getContext(),PageState.getInstance().selectedWeek)
                                    .Fetch(LandingFragment.this,false,getActivity());
                        } else {
                            new TtcWeekOverview(getContext(),ThisUser.getInstance().user.getTtcSituation().phase)
                                    .Fetch(LandingFragment.this,false,getActivity());
                        }

                    }
                    catch (Exception ignored){

                    }
                }
            }
        },3000);
    }

    private void Assign(Bundle sizeArgs, Bundle symptomArgs, Bundle medicalcareArgs) {
        SmartTabLayout viewPagerTab = (SmartTabLayout) rootView.findViewById(R.id.stickySmartTab);
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // getArguments must hold "mode". A fragment created without newInstance has null arguments
        // and throws here.
        if (getArguments().getString("mode").equals("pregnant")) {
            if (MyBuildManager.hasHusbandSection())
                viewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager()
                        , FragmentPagerItems.with(getActivity())
                        .add("size", ViewpagerSizeFragment.class, sizeArgs)
                        .add("milestone", ViewpagerMilestoneFragment.class)
                        .add("symptoms", ViewpagerPregnantSymptomsFragment.class, symptomArgs)
                        .add("husbands", ViewpagerHusbandFragment.class)
                        .create()));
            else
                viewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager()
                        , FragmentPagerItems.with(getActivity())
                        .add("size", ViewpagerSizeFragment.class, sizeArgs)
                        .add("milestone", ViewpagerMilestoneFragment.class)
                        .add("symptoms", ViewpagerPregnantSymptomsFragment.class, symptomArgs)
                        .create()));
        } else if (getArguments().getString("mode").equals("ttc")) {
            if(ThisUser.getInstance().isNone())
                viewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager()
                        , FragmentPagerItems.with(getActivity())
                        .add("tips", ViewpagerTipsFragment.class)
                        .add("symptoms", ViewpagerPregnantSymptomsFragment.class, symptomArgs)
                        .create()));
            else if(ThisUser.getInstance().isTtc()) {
                // The medicalCare page receives the prenatal-care Bundle that OnSuccess passes in
                // as medicalcareArgs.
                viewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager()
                        , FragmentPagerItems.with(getActivity())
                        .add("tips", ViewpagerTipsFragment.class)
                        .add("medicalCare", ViewpagerMedicalCareFragment.class, medicalcareArgs)
                        .add("symptoms", ViewpagerPregnantSymptomsFragment.class, symptomArgs)
                        .create()));
            }
        }
        viewPagerTab.setViewPager(viewPager);

        // Restores the last tab saved by onPageSelected, so the static field is refreshed from
        // preferences each time the pager is built.
        currentViewPagerPosition=getCurrentViewPagerPosition();
        // With the default of 2, every tab set opens on symptoms. Index 2 is symptoms in the
        // three- and four-tab pagers, and ViewPager clamps an index past the end to the last page,
        // which is symptoms in the two-tab pager.
        viewPager.setCurrentItem(currentViewPagerPosition);

        // The starting tab is posted here because the page listener is only added below and does
        // not see this setCurrentItem.
        EventBus.getDefault().post(new ShowCarouselEvent(currentViewPagerPosition));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentViewPagerPosition=position;
                EventBus.getDefault().post(new ShowCarouselEvent(currentViewPagerPosition));
                // Stored as a string in the "parent" preferences, and getCurrentViewPagerPosition
                // parses it back.
                SharedPreferencesHelper.SetString(getContext(),"parent","ttcLandingViewPagerState",String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Hides the progress bar that the first delayed fetch made visible.
        rootView.findViewById(R.id.landingProgress).setVisibility(View.GONE);

    }

    public int getCurrentViewPagerPosition(){
        // Returns 2 when nothing is stored yet. Stored values always come from String.valueOf in
        // onPageSelected, so parseInt always sees a plain integer.
        String position = SharedPreferencesHelper.GetString(getContext(),"parent","ttcLandingViewPagerState",null);
        if(position ==null)
            return 2;

        return Integer.parseInt(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the receiver irrelevant while paused; onCreateView and onResume set it back to
        // false.
        isIrrelevant = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        isIrrelevant = false;
    }

    @Override
    public void OnSuccess(Object data) {
        // Set first, so the three-second fallback skips its repeat fetch.
        gotData = true;
        YoYo.with(Techniques.FadeIn)
                .duration(250)
                .playOn(rootView);

        Random random = new Random();

        Bundle sizeArgs = new Bundle();
        Bundle prenatalArgs = new Bundle();
        Bundle symptomArgs = new Bundle();

        if (data instanceof PregnantWeekOverview) {
            PregnantWeekOverview pregnantWeekOverview = (PregnantWeekOverview) data;

            if (pregnantWeekOverview.size != null) {
                sizeArgs.putString("text", pregnantWeekOverview.size.text);

                //get actual picture
                String actualImage = BitmapHelper.getActualImage(getContext(), pregnantWeekOverview.size.images, "fruit");

                // BitmapHelper picks one image from the size images using the "fruit" argument.
                // The full list is passed as well under "images".
                sizeArgs.putString("actualImage", actualImage);

                //send all pictures
                sizeArgs.putParcelableArrayList("images", pregnantWeekOverview.size.images);
            }


            // Ids are unboxed into a long[] because a Bundle stores primitive arrays, so a null
            // element would throw. In this branch an empty list leaves the key unset.
            if (pregnantWeekOverview.symptomIds != null && pregnantWeekOverview.symptomIds.size() != 0) {
                long[] symptomIds = new long[pregnantWeekOverview.symptomIds.size()];
                int idsCounter = 0;
                for (Long symptomId : pregnantWeekOverview.symptomIds) {
                    symptomIds[idsCounter] = symptomId;
                    idsCounter++;
                }
                symptomArgs.putLongArray("symptomIds", symptomIds);
            }

            if (pregnantWeekOverview.prenatalCareIds != null && pregnantWeekOverview.prenatalCareIds.size() != 0) {
                // One prenatal-care id is picked at random on each load. For example, with three
                // ids, nextInt(3) gives 0, 1 or 2, and the text and title of that entry are looked
                // up in ApplicationData.
                Content content = ApplicationData.getInstance()
                        .getPrenatal(getContext(), pregnantWeekOverview
                                .prenatalCareIds.get(random.nextInt(pregnantWeekOverview.prenatalCareIds.size())));
                prenatalArgs.putString("text", content.text);
                prenatalArgs.putString("title", content.title);
            }

            //send embryoImages
            EventBus.getDefault().post(new LoadEmbryoEvent(pregnantWeekOverview.embryoImage, pregnantWeekOverview.embryoImageThumbnail));

        } else if (data instanceof TtcWeekOverview) {
            TtcWeekOverview weekOverview = (TtcWeekOverview) data;

            // Unlike the pregnant branch, an empty list still stores an empty array under
            // "symptomIds".
            if (weekOverview.symptomIds != null) {
                long[] symptomIds = new long[weekOverview.symptomIds.size()];
                int idsCounter = 0;
                for (Long symptomId : weekOverview.symptomIds) {
                    symptomIds[idsCounter] = symptomId;
                    idsCounter++;
                }
                symptomArgs.putLongArray("symptomIds", symptomIds);
            }

            if (weekOverview.prenatalCareIds != null && weekOverview.prenatalCareIds.size() != 0) {
                Content content = ApplicationData.getInstance()
                        .getPrenatal(getContext(), weekOverview
                                .prenatalCareIds.get(random.nextInt(weekOverview.prenatalCareIds.size())));
                prenatalArgs.putString("text", content.text);
                prenatalArgs.putString("title", content.title);
            }

        }

        // getChildFragmentManager needs an attached fragment, so a result that arrives after
        // detachment, such as one from the fallback fetch, does not build the pager.
        if (getActivity() != null && isAdded()) {
            Assign(sizeArgs, symptomArgs, prenatalArgs);
        }
    }

    /**
     * Backs isIrrelevant(); Java lets a field and a method share a name.
     */
    boolean isIrrelevant = false;

    @Override
    public void OnFailure(Object data, String message) {
    }

    @Override
    public boolean isIrrelevant() {
        return isIrrelevant;
    }


}
