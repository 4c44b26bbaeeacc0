/*
 * Middle level of the JSON viewer. It takes an "entity" string and builds a four-tab pager in
 * which every page receives that same string. The SmartTabLayout is bound to the ViewPager after
 * the adapter is set, so the tab titles come from the FragmentPagerItems labels.
 */
package android.padidar.madarsho.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class JsonSecondLevel extends Fragment {

    /**
     * Holds the "entity" argument from newInstance, and stays null if the fragment was created
     * without arguments.
     */
    private String mode;

    /**
     * The entity travels in the arguments Bundle, so onCreate reads it back even when the fragment
     * is recreated.
     */
    public static JsonSecondLevel newInstance(String entity) {
        JsonSecondLevel fragment = new JsonSecondLevel();
        Bundle args = new Bundle();
        args.putString("entity", entity);
        fragment.setArguments(args);
        return fragment;
    }

    public JsonSecondLevel() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getString("entity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_json_second_level, container, false);

        ((IScreenTracker)getActivity().getApplication()).trackFragment("json2");
        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.stickySmartTab);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // A single Bundle is shared by all four pages. With a null mode, each page gets a null
        // "entity", and JsonThirdLevel then leaves its text unset.
        Bundle args = new Bundle();
        args.putString("entity", mode);
        viewPagerTab.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.ttcPink));
        viewPagerTab.setDefaultTabTextColor(Color.BLACK);
        // The child fragment manager makes this fragment the owner of the pages, so they are
        // removed together with it.
        viewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager()
                , FragmentPagerItems.with(getActivity())
                .add("JSON", JsonThirdLevel.class,args)
                .add("Remaining", RemainingFragment.class,args)
                .add("Spec", DisplayFragment.class,args)
                .add("TestFragment", TestFragment.class,args)

                .create()));

        // Must come after setAdapter, because the tab strip reads its titles and page count from
        // the pager's adapter.
        viewPagerTab.setViewPager(viewPager);

        return view;

    }


}
