/*
 * Shows a full slideshow item: its title, an optional surtitle and subtitle, a link to its
 * section, a pager of slides with a dot indicator, and optional author and footer child fragments
 * chosen by build flags. The item and a hide-home flag come from the arguments written by
 * newInstance; the flag is only passed on to the footer. While the fragment is resumed, it listens
 * on the default EventBus. When the font changes, it rebuilds the pager and keeps the current
 * slide.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Activities.CategoryActivity;
import android.padidar.madarsho.Activities.CategoryUnloadedActivity;
import android.padidar.madarsho.Adapters.SlideshowAdapter;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSlideshowItem;
import android.padidar.madarsho.Events.ChangedFontEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailSlideshowFragment extends Fragment implements IRemoteDataReceiver{
    MadarshoMegaItem mSlideshow;
    ViewPager mViewpager;
    boolean mShouldHideHome;

    public static DetailSlideshowFragment newInstance(MadarshoMegaItem slideshow, boolean shouldHideHome) {
        DetailSlideshowFragment fragment = new DetailSlideshowFragment();
        Bundle args = new Bundle();
        args.putParcelable("slideshow", slideshow);
        args.putBoolean("hideHome", shouldHideHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_slideshow, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("detailSlideshow");
        mSlideshow = getArguments().getParcelable("slideshow");
        mShouldHideHome = getArguments().getBoolean("hideHome");
        ((TextView) view.findViewById(R.id.header)).setText(mSlideshow.title);
        // An empty or null surtitle hides its view with GONE, so it takes no space; the subtitle
        // below follows the same rule.
        if (TextUtils.isEmpty(mSlideshow.surtitle))
            view.findViewById(R.id.surtitle).setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.surtitle)).setText(mSlideshow.surtitle);


        if (TextUtils.isEmpty(mSlideshow.subtitle))
            view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        else
            ((TextView) view.findViewById(R.id.subtitle)).setText(mSlideshow.subtitle);

        // The section link shows only when a section exists, its id is not -1 and the build has a
        // content page. Otherwise the view is INVISIBLE and keeps its space in the layout.
        if (mSlideshow.section != null && mSlideshow.section.drupalCategoryId != -1 && MyBuildManager.hasContentPage()) {
            view.findViewById(R.id.sectionText).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.sectionText)).setText(mSlideshow.section.name);
            view.findViewById(R.id.sectionText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any other negative id, such as -2, just goes back instead of opening a
                    // category.
                    if (mSlideshow.section.drupalCategoryId < 0) {
                        getActivity().onBackPressed();
                    } else {
                        // Tab id 0 opens CategoryUnloadedActivity with the whole section
                        // serialised to JSON. Any other tab id opens CategoryActivity with the tab
                        // id and the section name passed as strings.
                        if (mSlideshow.section.tabId == 0)
                            Navigator.ChangeActivitySlide(getActivity(), CategoryUnloadedActivity.class, "section", new Gson().toJson(mSlideshow.section), false, true, false);
                        else Navigator.ChangeActivitySlideMultipleArgs(getActivity(), CategoryActivity.class, new String[]{"wantedTabId", "selectedSectionName"}, new String[]{String.valueOf(mSlideshow.section.tabId), String.valueOf(mSlideshow.section.name)}, false, false, true);
                    }
                }
            });
        } else
            view.findViewById(R.id.sectionText).setVisibility(View.INVISIBLE);
        // Show the slideshow's own image and text as the first slide, unless it is already there
        try {
            // If the item has no images or no slides, get(0) throws and the empty catch skips the
            // prepend, leaving the slides unchanged.
            MadarshoSlideshowItem item = new MadarshoSlideshowItem(mSlideshow.images.get(0).url, "", mSlideshow.text);
            // Only the text is compared, so a first slide with the same text but a different image
            // still counts as the cover.
            if (!mSlideshow.items.get(0).text.equals(item.text))
                mSlideshow.items.add(0, item);
        } catch (Exception e) {
        }
        mViewpager = view.findViewById(R.id.viewPager);
        mViewpager.setAdapter(new SlideshowAdapter(getActivity(), mSlideshow.items));
        // Opens on the last slide. With the cover prepended to 4 slides there are 5, so the pager
        // starts at index 4.
        mViewpager.setCurrentItem(mSlideshow.items.size() - 1);
        PageIndicatorView pageIndicatorView = view.findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setUnselectedColor(ContextCompat.getColor(getContext(), R.color.grey));
        pageIndicatorView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.contentprimary));
        pageIndicatorView.setAnimationType(AnimationType.SLIDE);
        pageIndicatorView.setRadius(DisplayManager.getDensity() * 4);
        pageIndicatorView.setInteractiveAnimation(true);
        pageIndicatorView.setViewPager(mViewpager);
        if (MyBuildManager.hasAuthor()) {
            // The author and footer are added as child fragments into containers of this layout,
            // each only when MyBuildManager allows it.
            FragmentLoader.LoadFragment(getChildFragmentManager(), AuthorFragment.newInstance(mSlideshow.authorId), R.id.authorContainer, false, getContext());
        }

        if (MyBuildManager.hasContentPage())
            FragmentLoader.LoadFragmentNoBackStack(getChildFragmentManager(), FooterFragment.newInstance(mSlideshow, mShouldHideHome), R.id.footerContainer, false, getContext());
    }

    @Override
    public void OnSuccess(Object response) {

    }

    @Override
    public void OnFailure(Object sender, String error) {

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so font events reach this
        // fragment only while it is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(ChangedFontEvent event) {
        // A fresh adapter makes the pager create its slides again after a font change. setAdapter
        // resets the position, so the position is saved first and restored afterwards.
        int wantedPosition = mViewpager.getCurrentItem();
        mViewpager.setAdapter(new SlideshowAdapter(getActivity(), mSlideshow.items));
        mViewpager.setCurrentItem(wantedPosition);
    }


}
