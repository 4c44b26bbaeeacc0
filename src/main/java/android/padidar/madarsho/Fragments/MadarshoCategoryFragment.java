/*
 * Shows a two-column, right-to-left grid of articles for one section, which is passed in as JSON.
 * It starts with the items embedded in the section. After an 800 ms delay it takes one of three
 * paths. In all-sections mode it fetches the tab's categories and adds one item per section name
 * it lacks. Otherwise, unless the heart flag is set, it fetches the category's first page and
 * receives the result in this fragment's OnSuccess. Scrolling near the bottom fetches later pages
 * using lastLoadedContentId as the cursor. The loading flag mLoading decides whether that paging
 * runs at all.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.MadarshoArticleAdapter;
import android.padidar.madarsho.CustomComponents.RtlGridLayoutManager;
import android.padidar.madarsho.Dtos.CategoryFromTabId;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoContentFromCategoryId;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.ArrayList;

public class MadarshoCategoryFragment extends Fragment implements IRemoteDataReceiver {

    ArrayList<MadarshoMegaItem> mItems = new ArrayList<>();
    MadarshoSection mSection;
    RecyclerView.Adapter mAdapter;
    RecyclerView recyclerView;
    /**
     * Starts true and becomes false only after a content page arrives. Heart mode and all-sections
     * mode never fetch such a page, so in those modes scrolling never loads more.
     */
    boolean mLoading = true;
    /**
     * Paging cursor: the smallest item id seen so far, with 100000 as the starting ceiling.
     * Embedded ids 512, 498 and 530, for example, leave 498.
     */
    long lastLoadedContentId = 100000;

    View progress;
    View nothingText;

    public MadarshoCategoryFragment() {

    }

    /**
     * Serialises the section to JSON. The String overload below expects JSON already in that form,
     * and stores its flag under "isHeart" instead of "isAllSections".
     */
    public static MadarshoCategoryFragment newInstance(MadarshoSection contentItem, boolean isAllSection) {
        MadarshoCategoryFragment fragment = new MadarshoCategoryFragment();
        Bundle args = new Bundle();
        args.putString("section", new Gson().toJson(contentItem));

        if (isAllSection) {
            args.putBoolean("isAllSections", true);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The heart flag suppresses the delayed first fetch, so the grid shows only the items inside
     * the JSON.
     */
    public static MadarshoCategoryFragment newInstance(String contentItem, boolean isHeart) {
        MadarshoCategoryFragment fragment = new MadarshoCategoryFragment();
        Bundle args = new Bundle();
        args.putString("section", contentItem);

        if (isHeart) {
            args.putBoolean("isHeart", true);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_madarsho_category, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        IScreenTracker application = (IScreenTracker) getActivity().getApplication();
        application.trackFragment("madarshoCategory");

        // The arguments are parsed here rather than in onCreate, and the list and cursor are
        // reset, because onViewCreated runs again each time the view is recreated while these
        // fields survive.
        mSection = (new Gson()).fromJson(getArguments().getString("section"), MadarshoSection.class);

        mItems = new ArrayList<>();
        lastLoadedContentId = 100000;

        if (mSection.contents != null && mSection.contents.size() != 0) {
            for (MadarshoMegaItem i: mSection.contents) {
                if (i.id < lastLoadedContentId) {
                    lastLoadedContentId = i.id;
                }
                mItems.add(i);
            }
        }

        nothingText = v.findViewById(R.id.nothingText);

        recyclerView = v.findViewById(R.id.recycler);
        RtlGridLayoutManager staggeredGridLayoutManager = new RtlGridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The adapter is given the same mItems list, so the later fetches that build a new adapter
        // pass the merged list.
        mAdapter = new MadarshoArticleAdapter(getActivity(), mItems, mSection, null, true, false);
        recyclerView.setAdapter(mAdapter);

        progress = v.findViewById(R.id.progress);

        // With no embedded items the progress view stays up until a content page arrives. Failures
        // and the category fetch do not hide it.
        if (mItems.size() != 0) {
            progress.setVisibility(View.GONE);
        }

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView rv, int dx, int dy) {
                // load the next page when close to the end of the list
                if (!mLoading && rv.computeVerticalScrollRange() - (rv.computeVerticalScrollOffset() + rv.getHeight()) < (rv.getHeight() * 2)) {
                    // Requests the page that comes after the current cursor.
                    MadarshoContentFromCategoryId remData = new MadarshoContentFromCategoryId(getContext(), mSection.drupalCategoryId, false, lastLoadedContentId, true);

                    remData.Fetch(new IRemoteDataReceiver() {
                        @Override
                        public void OnSuccess(Object callBackResponse) {
                            if (callBackResponse instanceof MadarshoContentFromCategoryId) {
                                progress.setVisibility(View.GONE);

                                ArrayList<MadarshoMegaItem> megaItems = ((MadarshoContentFromCategoryId) callBackResponse).contents;

                                // An empty page leaves mLoading true, which stops all further
                                // paging.
                                if (megaItems != null && megaItems.size() != 0) {
                                    mLoading = false;
                                    // The cursor for the next page is whatever addMoreItems
                                    // returns after it appends the new items.
                                    lastLoadedContentId = ((MadarshoArticleAdapter)rv.getAdapter()).addMoreItems(megaItems);
                                    rv.getAdapter().notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void OnFailure(Object callBackResponse, String message) {
                            if (mItems.size() == 0) {
                                nothingText.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public boolean isIrrelevant() {
                            return false;
                        }
                    }, false, getActivity());

                    // Set as soon as the request starts, so scroll events that arrive before the
                    // reply cannot start duplicate requests.
                    mLoading = true;
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The Handler is bound to the thread running onViewCreated, so the callback runs on the
        // main thread after 800 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // In this mode mSection.tabId selects which categories to fetch, and each section
                // not yet present becomes a placeholder item.
                if (getArguments().getBoolean("isAllSections")) {
                    CategoryFromTabId c = new CategoryFromTabId(getContext(), mSection.tabId);
                    c.Fetch(new IRemoteDataReceiver() {
                        @Override
                        public void OnSuccess(Object callBackResponse) {
                            if (callBackResponse instanceof CategoryFromTabId) {
                                CategoryFromTabId locationData = (CategoryFromTabId)callBackResponse;

                                if (locationData.sections != null) {
                                    for (MadarshoSection section: locationData.sections) {
                                        boolean sectionNotExist = true;

                                        for (MadarshoMegaItem i: mItems) {
                                            // Items are matched by title against section names. A
                                            // section already present under that title, as an
                                            // article or an earlier placeholder, is not added
                                            // again.
                                            if (i.title.equals(section.name)) {
                                                sectionNotExist = false;
                                                break;
                                            }
                                        }

                                        if (sectionNotExist) {
                                            // The placeholder uses the section's category id as
                                            // its item id and "-1" as its text.
                                            MadarshoMegaItem m = new MadarshoMegaItem();
                                            m.title = section.name;
                                            m.id = section.drupalCategoryId;
                                            m.text = "-1";
                                            mItems.add(m);
                                        }
                                    }

                                    if (mItems.size() == 0) {
                                        nothingText.setVisibility(View.VISIBLE);
                                    } else {
                                        nothingText.setVisibility(View.INVISIBLE);
                                        // The grid is refreshed by building a new adapter over the
                                        // merged list rather than by notifying the old one.
                                        mAdapter = new MadarshoArticleAdapter(getActivity(), mItems, mSection, null, true, false);
                                        recyclerView.setAdapter(mAdapter);
                                    }
                                }
                            }
                        }

                        @Override
                        public void OnFailure(Object callBackResponse, String message) {
                            if (mItems.size() == 0) {
                                nothingText.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public boolean isIrrelevant() {
                            return getContext() == null;
                        }
                    }, false, getActivity());
                } else {
                    // The plain first fetch passes this fragment as receiver, so its result
                    // arrives in OnSuccess below and enables paging.
                    if (!getArguments().getBoolean("isHeart")) {
                        MadarshoContentFromCategoryId v = new MadarshoContentFromCategoryId(getContext(), mSection.drupalCategoryId, false, true);
                        v.Fetch(MadarshoCategoryFragment.this, false, getActivity());
                    }
                }
            }
        }, 800);
    }

    @Override
    public void OnSuccess(Object callBackResponse) {
        // Responses of any other type are ignored. A content response hides the progress view and
        // enables paging even when it brings no items.
        if (callBackResponse instanceof MadarshoContentFromCategoryId) {
            progress.setVisibility(View.GONE);
            mLoading = false;

            ArrayList<MadarshoMegaItem> megaItems = ((MadarshoContentFromCategoryId) callBackResponse).contents;

            if (megaItems != null && megaItems.size() != 0) {
                for (MadarshoMegaItem i: megaItems) {
                    if (i.id < lastLoadedContentId) {
                        lastLoadedContentId = i.id;
                    }

                    boolean isNew = true;

                    // Items are removed as duplicates by id, so an article already embedded in the
                    // section is not shown twice. The cursor still moves down to the smallest id
                    // in the page.
                    for (MadarshoMegaItem i2: mItems) {
                        if (i2.id == i.id) {
                            isNew = false;
                            break;
                        }
                    }

                    if (isNew) {
                        mItems.add(i);
                    }
                }

                if (mItems.size() == 0) {
                    nothingText.setVisibility(View.VISIBLE);
                } else {
                    nothingText.setVisibility(View.INVISIBLE);
                    // A new adapter is built only when the page had items; an empty page leaves
                    // the grid and nothingText as they were.
                    mAdapter = new MadarshoArticleAdapter(getActivity(), mItems, mSection, null, true, false);
                    recyclerView.setAdapter(mAdapter);
                }
            }
        }
    }

    @Override
    public void OnFailure(Object callBackResponse, String message) {
        // The empty message appears only if nothing is listed yet. Existing items stay on screen
        // after a failed fetch.
        if (mItems.size() == 0) {
            nothingText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isIrrelevant() {
        return getContext() == null;
    }
}
