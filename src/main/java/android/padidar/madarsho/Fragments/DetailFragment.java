/*
 * Builds a swipeable pager of content detail pages around one content item, placing that item in
 * the middle so that other items from its section sit on both sides. onCreate reads the content
 * and hideHome flag from the arguments. onViewCreated either fetches the section's contents (the
 * current tab's data for category id -1, otherwise items of the category) or, when the content
 * page is off, the limit flag is set or there is no section, shows the item alone. loadViewPager
 * keeps only articles, videos and slideshows, makes sure the item is present, reorders the list,
 * creates one fragment per item and posts DetailPageSelected when a page is selected. The host
 * activity must be a ContentDetailActivity, whose progress indicator is hidden once the pager is
 * built.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Activities.ContentDetailActivity;
import android.padidar.madarsho.Dtos.MadarshoData;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoContentFromCategoryId;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoTab;
import android.padidar.madarsho.Events.DetailPageSelected;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.CurrentTabId;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class DetailFragment extends Fragment {
    /**
     * Stays null without arguments, yet onViewCreated dereferences it, so the arguments from
     * newInstance are required.
     */
    private MadarshoMegaItem mContent;
    private boolean mShouldHideHome;
    private SmartTabLayout smartTab;
    boolean isLimitedByShokoofe = false;

    public static DetailFragment newInstance(MadarshoMegaItem content, boolean hideHome) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("content", content);
        args.putBoolean("hideHome", hideHome);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mContent = getArguments().getParcelable("content");
            mShouldHideHome = getArguments().getBoolean("hideHome");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("detail");
        // Read as a string from "teb-par"/"limited"; any value other than "true", including the
        // default, counts as false. When it is true, only this content is shown.
        isLimitedByShokoofe = SharedPreferencesHelper.GetString(getContext(), "teb-par", "limited", "false").equals("true");

        smartTab = (SmartTabLayout) view.findViewById(R.id.stickySmartTab);
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The copy carries only the name and category id; loadViewPager assigns this one object to
        // every item, so all pages share it.
        final MadarshoSection newSection = new MadarshoSection();
        if (mContent.section != null) {
            newSection.name = mContent.section.name;
            newSection.drupalCategoryId = mContent.section.drupalCategoryId;
        }


        if (MyBuildManager.hasContentPage() && !isLimitedByShokoofe && mContent.section != null) {
            // For category id -1, the neighbours come from the current tab's data rather than from
            // a category query.
            if (mContent.section.drupalCategoryId == -1) {
                MadarshoData data = new MadarshoData(getContext(), CurrentTabId.getCurrentTabId(), false);
                data.Fetch(new IRemoteDataReceiver() {
                    @Override
                    public void OnSuccess(Object result) {
                        if (result instanceof MadarshoData) {

                            MadarshoData data = (MadarshoData) result;

                            // loadViewPager runs once for each section with id -1 in the current
                            // tab, and each run sets a new adapter on the same pager.
                            for (MadarshoTab tab : data.tabs) {
                                if (tab.id == CurrentTabId.getCurrentTabId()) {
                                    for (MadarshoSection section : tab.sections) {
                                        if (section.drupalCategoryId == -1)
                                            loadViewPager(mViewPager, section.contents, newSection);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void OnFailure(Object result, String message) {
                        // Only the cache's own failure comes with no result; a network failure is
                        // followed by the cached list or by that failure.
                        if (result != null)
                            return;
                        loadThisContentAlone(mViewPager, newSection);
                    }

                    @Override
                    public boolean isIrrelevant() {
                        // Reports the result as irrelevant once the fragment is detached and
                        // getContext() returns null.
                        return getContext() == null;
                    }
                },false, getActivity());

            } else {
                MadarshoContentFromCategoryId contentFromCategoryId = new MadarshoContentFromCategoryId(getContext(), mContent.section.drupalCategoryId, true,false);
                // Asks the category query for a count of 4; the current item is appended later if
                // it is not among the results.
                contentFromCategoryId.setCount(4);
                contentFromCategoryId.Fetch(new IRemoteDataReceiver() {
                    @Override
                    public void OnSuccess(Object result) {
                        if (result instanceof MadarshoContentFromCategoryId) {
                            MadarshoContentFromCategoryId categories = (MadarshoContentFromCategoryId) result;
                            loadViewPager(mViewPager, categories.contents, newSection);
                        }
                    }

                    @Override
                    public void OnFailure(Object result, String message) {
                        // Only the cache's own failure comes with no result; a network failure is
                        // followed by the cached list or by that failure.
                        if (result != null)
                            return;
                        loadThisContentAlone(mViewPager, newSection);
                    }

                    @Override
                    public boolean isIrrelevant() {
                        return getContext() == null;
                    }
                },false, getActivity());
            }
        } else {
            loadThisContentAlone(mViewPager, newSection);
        }

    }

    /** The pager holds this content alone: no content page, or its section could not be had. */
    private void loadThisContentAlone(ViewPager viewPager, MadarshoSection newSection) {
        ArrayList<MadarshoMegaItem> list = new ArrayList<>();
        list.add(mContent);
        loadViewPager(viewPager, list, newSection);
    }

    private void loadViewPager(ViewPager viewPager, final ArrayList<MadarshoMegaItem> contents, MadarshoSection newSection) {
        // Fetch callbacks can arrive after the fragment is detached; getChildFragmentManager()
        // throws on a detached fragment, so this returns early.
        if (!isAdded())
            return;

        // Walks backwards so that removing an element does not shift the indexes still to be
        // visited.
        for (int i = contents.size() - 1; i >= 0; i--) {
            MadarshoMegaItem item = contents.get(i);
            if (!item.isArticle() && !item.isVideo() && !item.isSlideShow())
                contents.remove(i);
        }
        boolean found = false;
        for (MadarshoMegaItem viewModel : contents) {
            if (viewModel.id == mContent.id) {
                found = true;
                break;
            }

        }
        // Appending the item when it is missing guarantees a matching id in the next loop, so
        // position never stays -1.
        if (!found) {
            contents.add(mContent);
        }
        // With five items and the current one at index 4, the swap exchanges indexes 2 and 4, and
        // setCurrentItem(5 / 2 = 2) opens on it; with one item the swap is swap(0, 0).
        int position = -1;
        int counter = 0;
        for (MadarshoMegaItem item : contents) {
            item.section = newSection;
            // If several items share the id, the last one's index wins.
            if (item.id == mContent.id)
                position = counter;
            counter++;

        }
        // Put the current item in the middle so it can be swiped both ways
        Collections.swap(contents, contents.size() / 2, position);

        // Page index equals contents index because only articles, videos and slideshows were
        // kept above, so the lookup in onPageSelected matches.
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getContext());
        // One page per item, each with the argument key that its detail fragment reads: "article",
        // "video" or "slideshow".
        for (MadarshoMegaItem content : contents) {
            if (content.isArticle()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("article", content);
                bundle.putBoolean("hideHome", mShouldHideHome);
                creator.add("", DetailArticleFragment.class, bundle);
            } else if (content.isVideo()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("video", content);
                bundle.putBoolean("hideHome", mShouldHideHome);
                creator.add("", DetailVideoFragment.class, bundle);
            } else if (content.isSlideShow()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("slideshow", content);
                bundle.putBoolean("hideHome", mShouldHideHome);
                creator.add("", DetailSlideshowFragment.class, bundle);
            }
        }


        // The child fragment manager makes the pages children of this fragment rather than of the
        // activity.
        viewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager(), creator.create()));
        viewPager.setCurrentItem(contents.size() / 2);
        smartTab.setViewPager(viewPager);

        // The listener is added after setCurrentItem, so no DetailPageSelected event is posted for
        // the page the pager opens on.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(new DetailPageSelected(contents.get(position)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ((ContentDetailActivity) getActivity()).hideProgress();

    }

}
