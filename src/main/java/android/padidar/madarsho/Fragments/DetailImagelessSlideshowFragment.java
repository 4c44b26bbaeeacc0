/*
 * Shows one slideshow item as a header image, its title and a swipeable pager of image-less pages
 * with a dot indicator. The item travels in the arguments Bundle under "slideshow", so the
 * fragment must be built through newInstance before onViewCreated reads it back. The screen is
 * also reported to the application, whose class must implement IScreenTracker or the cast throws
 * ClassCastException.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Adapters.ImagelessSlideshowAdapter;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

public class DetailImagelessSlideshowFragment extends Fragment {
    MadarshoMegaItem mSlideshow;

    public static DetailImagelessSlideshowFragment newInstance(MadarshoMegaItem slideshow) {
        DetailImagelessSlideshowFragment fragment = new DetailImagelessSlideshowFragment();
        Bundle args = new Bundle();
        args.putParcelable("slideshow", slideshow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_imageless_slideshow, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("detailImagelessSlideshow");
        mSlideshow = getArguments().getParcelable("slideshow");
        BitmapHelper.loadImage(getContext(), (ImageView) view.findViewById(R.id.imageView), mSlideshow.images, null, view.findViewById(R.id.progress),true, true);
        ((TextView) view.findViewById(R.id.header)).setText(mSlideshow.title);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagelessSlideshowAdapter(getContext(), mSlideshow.imagelessItems));
        // Opens on the last page rather than the first: with 5 pages the pager starts at index 4.
        viewPager.setCurrentItem(mSlideshow.imagelessItems.size() - 1);
        PageIndicatorView pageIndicatorView = view.findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setUnselectedColor(ContextCompat.getColor(getContext(), R.color.grey));
        pageIndicatorView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.contentprimary));
        pageIndicatorView.setAnimationType(AnimationType.SLIDE);
        // The dot radius is 4 scaled by screen density, so a density of 2.5 gives 10.
        pageIndicatorView.setRadius(DisplayManager.getDensity() * 4);
        pageIndicatorView.setInteractiveAnimation(true);
        // Linked only after the pager has its adapter, so the indicator can read the page count
        // from it.
        pageIndicatorView.setViewPager(viewPager);
    }
}
