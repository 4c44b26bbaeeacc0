/*
 * Builds the footer under a content item: links out to social channels, a share button for the
 * item's web address, and a horizontal row of related articles. newInstance packs the item and a
 * hide-home flag into arguments, which onCreate unpacks. onViewCreated fills the related row from
 * two asynchronous sources. It fetches MadarshoData for the current tab at once and uses it when a
 * section there matches the item's category; after 1000 ms it also fetches articles by category
 * id, unless that id is -1. Whichever success callback sets an adapter last wins.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.MadarshoArticleAdapter;
import android.padidar.madarsho.Dtos.MadarshoData;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoContentFromCategoryId;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoTab;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.Network.NetworkingConstants;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.CurrentTabId;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FooterFragment extends Fragment {
    /**
     * The item this footer belongs to; its section, id and url drive the related list and the
     * share link.
     */
    private MadarshoMegaItem mContent;
    /**
     * Passed to each MadarshoArticleAdapter created here.
     */
    private boolean mShouldHideHome;

    public FooterFragment() {
    }

    /**
     * Both values travel in the argument bundle so onCreate can read them back, including after
     * the fragment is recreated.
     */
    public static FooterFragment newInstance(MadarshoMegaItem content, Boolean hideHome) {
        FooterFragment fragment = new FooterFragment();
        Bundle args = new Bundle();
        args.putParcelable("content", content);
        args.putBoolean("hideHome", hideHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields keep their defaults: null and false.
        if (getArguments() != null) {
            mContent = getArguments().getParcelable("content");
            mShouldHideHome = getArguments().getBoolean("hideHome");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_footer, container, false);
        return view;
    }


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        ((IScreenTracker) getActivity().getApplication()).trackFragment("footer");

        // Removes the social rows (line2, socialText, socialContainer) when
        // MyBuildManager.hasSocialMedia() is false.
        if (!MyBuildManager.hasSocialMedia()) {
            view.findViewById(R.id.line2).setVisibility(View.GONE);
            view.findViewById(R.id.socialText).setVisibility(View.GONE);
            view.findViewById(R.id.socialContainer).setVisibility(View.GONE);
        }
        // A section whose category id is -1 gets the "newest" heading instead, and the same -1
        // skips the category fetch below.
        if (mContent.section != null && mContent.section.drupalCategoryId == -1)
            ((TextView) view.findViewById(R.id.relatedText)).setText(getResources().getString(R.string.newest));

        // Fades the footer in after 800 ms; any exception from the delayed fade is swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    view.findViewById(R.id.footerRoot).animate().alpha(1);
                } catch (Exception ignore) {

                }
            }
        }, 800);
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.telegramImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.goToTelegram(getActivity());
            }
        });
        view.findViewById(R.id.instagramImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.goToInstagram(getActivity());
            }
        });
        view.findViewById(R.id.aparat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.goToAparat(getActivity());
            }
        });
        // When MyBuildManager.hasShare() is false the button is hidden, but its listener below is
        // still set.
        if (!MyBuildManager.hasShare()) {
            view.findViewById(R.id.shareButtonTop).setVisibility(View.GONE);
        }
        view.findViewById(R.id.shareButtonTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the web base address with the item's relative url and passes the result as
                // both link arguments.
                String link = NetworkingConstants.getBaseAddressForWeb() + mContent.url;
                IntentHelper.shareLink(getActivity(), link, link, "anon-footer");
            }
        });
        final RecyclerView relatedRecycler = (RecyclerView) view.findViewById(R.id.relatedRecycler);
        // Horizontal with reverseLayout true, so the first article is laid out at the far end of
        // the row.
        relatedRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        // The label and list start transparent and the label starts GONE. The label becomes
        // VISIBLE only when a source supplies at least one article, while both still fade in after
        // 800 ms.
        view.findViewById(R.id.relatedText).setAlpha(0f);
        relatedRecycler.setAlpha(0f);
        view.findViewById(R.id.relatedText).setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.relatedText).animate().alpha(1);
                relatedRecycler.animate().alpha(1);
            }
        }, 800);

        // Runs 1000 ms later. The try covers only starting the fetch, and any exception there is
        // ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mContent.section != null && mContent.section.drupalCategoryId != -1)
                        new MadarshoContentFromCategoryId(getContext(), mContent.section.drupalCategoryId, true, true).
                                Fetch(new IRemoteDataReceiver() {
                                    @Override
                                    public void OnSuccess(Object data) {
                                        if (data instanceof MadarshoContentFromCategoryId) {
                                            MadarshoContentFromCategoryId result = (MadarshoContentFromCategoryId) data;
                                            // An empty result leaves the label hidden and leaves
                                            // any earlier adapter in place.
                                            if (result.contents.size() > 0) {
                                                view.findViewById(R.id.relatedText).setVisibility(View.VISIBLE);
                                                relatedRecycler.setAdapter(new MadarshoArticleAdapter(
                                                        getActivity(),
                                                        result.contents,
                                                        mContent.section,
                                                        Long.valueOf(mContent.id),
                                                        true,
                                                        mShouldHideHome));
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnFailure(Object data, String message) {

                                    }

                                    @Override
                                    public boolean isIrrelevant() {
                                        return false;
                                    }
                                }, false, getActivity());
                } catch (Exception ignore) {
                }
            }
        }, 1000);
        // Started at once when the item has a section; the delayed category fetch above may later
        // replace the adapter it sets.
        if (mContent.section != null)
            new MadarshoData(getContext(), CurrentTabId.getCurrentTabId(), true).Fetch(new IRemoteDataReceiver() {
                @Override
                public void OnSuccess(Object data) {
                    if (data instanceof MadarshoData) {
                        MadarshoData personaData = (MadarshoData) data;
                        // Looks through tabs with the current tab id that have sections, for a
                        // section with the item's category id and at least one article.
                        for (MadarshoTab tab : personaData.tabs) {
                            if (tab.id == CurrentTabId.getCurrentTabId() && tab.sections != null && tab.sections.size() != 0)
                                for (MadarshoSection section : tab.sections) {
                                    if (section.drupalCategoryId == mContent.section.drupalCategoryId
                                            && section.contents != null && section.contents.size() != 0) {
                                        view.findViewById(R.id.relatedText).setVisibility(View.VISIBLE);
                                        relatedRecycler.setAdapter(new MadarshoArticleAdapter(
                                                getActivity(),
                                                section.contents,
                                                section,
                                                Long.valueOf(mContent.id),
                                                true,
                                                mShouldHideHome));
                                        // Exits only the section loop; the tab loop goes on, so a
                                        // later matching tab could set the adapter again.
                                        break;
                                    }
                                }
                        }
                    }
                }

                @Override
                public void OnFailure(Object data, String message) {

                }

                @Override
                public boolean isIrrelevant() {
                    return false;
                }
            }, false, getActivity());
    }

}
