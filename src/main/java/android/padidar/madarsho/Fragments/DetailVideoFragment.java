/*
 * Shows a video item: its image, its title, an optional section link, and body text that is sized
 * from the stored font preference and filled in shortly after the view is built. Tapping the image
 * opens the video screen, and the top share button shares the item's web address. Author and
 * footer child fragments are loaded when the build allows them. The item and a hide-home flag come
 * from the arguments written by newInstance. While resumed, the fragment listens on the default
 * EventBus and re-applies the font size to the body text when the font changes.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Activities.CategoryActivity;
import android.padidar.madarsho.Activities.CategoryUnloadedActivity;
import android.padidar.madarsho.Activities.ContentVideoActivity;
import android.padidar.madarsho.Events.ChangedFontEvent;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.Network.NetworkingConstants;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.TextLinker;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DetailVideoFragment extends Fragment {
    MadarshoMegaItem mVideo;
    TextView mText;
    Boolean mShouldHideHome;

    public static DetailVideoFragment newInstance(MadarshoMegaItem video, boolean shouldHideHome) {
        DetailVideoFragment fragment = new DetailVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("video", video);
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
        return inflater.inflate(R.layout.fragment_detail_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("detailVideo");
        mVideo = getArguments().getParcelable("video");
        mShouldHideHome = getArguments().getBoolean("hideHome");
        BitmapHelper.loadImage(getContext(), (ImageView) view.findViewById(R.id.image), mVideo.images, null, null, true);

        // The section link needs a section, an id other than -1 and a content-page build. Here a
        // hidden link uses GONE, so it takes no space.
        if (mVideo.section != null && mVideo.section.drupalCategoryId != -1 && MyBuildManager.hasContentPage()) {
            view.findViewById(R.id.sectionText).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.sectionText)).setText(mVideo.section.name);
            view.findViewById(R.id.sectionText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative id other than -1 goes back. Tab id 0 opens
                    // CategoryUnloadedActivity with the section serialised to JSON; any other tab
                    // id opens CategoryActivity with the tab id and name as strings.
                    if (mVideo.section.drupalCategoryId < 0) {
                        getActivity().onBackPressed();
                    } else {
                        if (mVideo.section.tabId == 0)
                            Navigator.ChangeActivitySlide(getActivity(), CategoryUnloadedActivity.class, "section", new Gson().toJson(mVideo.section), false, true, false);
                        else Navigator.ChangeActivitySlideMultipleArgs(getActivity(), CategoryActivity.class, new String[]{"wantedTabId", "selectedSectionName"}, new String[]{String.valueOf(mVideo.section.tabId), String.valueOf(mVideo.section.name)}, false, false, true);
                    }
                }
            });
        } else
            view.findViewById(R.id.sectionText).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.header)).setText(mVideo.title);
        mText = view.findViewById(R.id.text);
        // The font size is applied before the text arrives, so the text is laid out at the stored
        // size from the start.
        setFont(mText);
        Handler handler = new Handler();
        // Runs on the main thread 200 ms later; the TimerTask serves only as a Runnable.
        handler.postDelayed(new TimerTask() {
            @Override
            public void run() {
                // Linked text goes through TextLinker. Otherwise non-empty text is parsed as HTML,
                // and empty or null text leaves the view as it was inflated.
                if (mVideo.hasLink())
                    TextLinker.setTextViewHTML(getActivity(), mText, mVideo.text, null);
                else if (!TextUtils.isEmpty(mVideo.text))
                    mText.setText(Html.fromHtml(mVideo.text));
            }
        },200);

        view.findViewById(R.id.imageHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlide(getActivity(), ContentVideoActivity.class, "video", mVideo.video, false, false, true);
            }
        });
        if (MyBuildManager.hasAuthor()) {
            FragmentLoader.LoadFragment(getChildFragmentManager(), AuthorFragment.newInstance(mVideo.authorId), R.id.authorContainer, false, getContext());
        } else {
            // Without an author build the top share button is hidden, although its click listener
            // below is still attached.
            view.findViewById(R.id.shareButtonTop).setVisibility(View.GONE);
        }

        view.findViewById(R.id.shareButtonTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web base address and the item's url are joined by plain concatenation, with
                // no separator added.
                String url = NetworkingConstants.getBaseAddressForWeb() + mVideo.url;
                IntentHelper.shareLink(getActivity(), url, url, "anon-header");
            }
        });

        if (MyBuildManager.hasContentPage())
            FragmentLoader.LoadFragmentNoBackStack(getChildFragmentManager(), FooterFragment.newInstance(mVideo, mShouldHideHome), R.id.footerContainer, false, getContext());
    }



    @Override
    public void onPause() {
        super.onPause();
        // Registration lasts only from onResume to onPause, so no font events are received while
        // paused. mText is already set by onResume, because onViewCreated runs first.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(ChangedFontEvent event) {
        setFont(mText);
    }

    private void setFont(TextView text) {
        // The literal string "null" is the default and means no size was ever stored; in that case
        // the size stays as the layout set it.
        String storedFontSize = SharedPreferencesHelper.GetString(getContext(), "f-parent", "fontsize", "null");
        if (!storedFontSize.equals("null")) {
            // The stored value is applied in sp, so "18" gives 18 sp. A value that is not a number
            // makes parseFloat throw NumberFormatException.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(storedFontSize));
        }
    }
}
