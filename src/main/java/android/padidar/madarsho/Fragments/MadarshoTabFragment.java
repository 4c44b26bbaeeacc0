/*
 * Shows the sections of one tab, chosen by wantedTabId, in a vertical RecyclerView. onViewCreated
 * starts a MadarshoData fetch, and the results come back through the IRemoteDataReceiver
 * callbacks. OnSuccess accepts either a MadarshoData or a MegaItemsFromIdsOrTitles, turning the
 * latter into a MadarshoData first. In both cases it searches the tabs for the matching id and
 * hands that tab's sections to a SectionsAdapter. The progress and nothingText views are toggled
 * along the way, and onResume can trigger a second fetch for one tab id.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Adapters.SectionsAdapter;
import android.padidar.madarsho.Dtos.MadarshoData;
import android.padidar.madarsho.Dtos.MegaItemsFromIdsOrTitles;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoTab;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.LocalLiker;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MadarshoTabFragment extends Fragment implements IRemoteDataReceiver {
    /**
     * Argument keys. The literal "iag" that OnSuccess reads is the same key as IS_A_GRID, so both
     * must change together.
     */
    private static final String IS_A_GRID = "iag";
    private static final String WANTED_TAB_ID = "wti";
    RecyclerView recyclerView;
    View progress;
    View nothingText;
    /**
     * Copied from the arguments in onCreate. It stays 0 when the fragment has no arguments, and
     * every tab lookup compares against it.
     */
    private long wantedTabId;

    /**
     * Stores the tab id and grid flag in the arguments Bundle, so they come back when the
     * framework re-creates the fragment through the empty constructor.
     */
    public static MadarshoTabFragment newInstance(long wantedTabId, boolean isAGrid) {
        MadarshoTabFragment fragment = new MadarshoTabFragment();
        Bundle args = new Bundle();
        args.putLong(WANTED_TAB_ID, wantedTabId);
        args.putBoolean(IS_A_GRID, isAGrid);
        fragment.setArguments(args);
        return fragment;
    }
    public MadarshoTabFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            wantedTabId = getArguments().getLong(WANTED_TAB_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_madarsho_tab, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker)getActivity().getApplication()).trackFragment("madarshoTab");
        progress = view.findViewById(R.id.progress);
        nothingText = view.findViewById(R.id.nothingText);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fetch starts only after progress, nothingText and recyclerView are assigned, because
        // both callbacks use those fields.
        new MadarshoData(getContext(),wantedTabId,true).Fetch(this,getArguments().getBoolean("online"),getActivity());
    }

    @Override
    public void OnSuccess(Object dto) {
        if (dto instanceof MadarshoData){
            progress.setVisibility(View.INVISIBLE);
            MadarshoData madarshoData = (MadarshoData) dto;
            nothingText.setVisibility(View.INVISIBLE);
            for (MadarshoTab tab: madarshoData.tabs) {
                if (tab.id == wantedTabId){
                    if (tab.sections == null || tab.sections.size() == 0){
                        nothingText.setVisibility(View.VISIBLE);
                        return;
                    }
                    nothingText.setVisibility(View.INVISIBLE);
                    // The last argument is the grid flag passed to newInstance.
                    SectionsAdapter adapter = new SectionsAdapter(getActivity(), tab.sections, tab.id, getArguments().getBoolean("iag"));
                    recyclerView.setAdapter(adapter);
                    return;
                }
            }
            nothingText.setVisibility(View.VISIBLE);
        }
        else if (dto instanceof MegaItemsFromIdsOrTitles) {
            progress.setVisibility(View.INVISIBLE);
            MegaItemsFromIdsOrTitles fromIdsOrTitles = (MegaItemsFromIdsOrTitles) dto;
            // A null or empty result also clears the adapter, so a list from an earlier load is
            // not left on screen under nothingText.
            if (fromIdsOrTitles.contents==null || fromIdsOrTitles.contents.size()==0){
                nothingText.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(null);
                return;
            }
            // Builds a MadarshoData from the fetched items so the same tab lookup as the branch
            // above can be used.
            MadarshoData madarshoData = new MadarshoData(getContext(), fromIdsOrTitles, wantedTabId,true);
            nothingText.setVisibility(View.INVISIBLE);
            for (MadarshoTab tab: madarshoData.tabs) {
                if (tab.id == wantedTabId){
                    if (tab.sections == null || tab.sections.size() == 0){
                        nothingText.setVisibility(View.VISIBLE);
                        return;
                    }
                    nothingText.setVisibility(View.INVISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(getActivity(), tab.sections, tab.id, getArguments().getBoolean("iag"));
                    recyclerView.setAdapter(adapter);
                    return;
                }
            }
        }
    }

    @Override
    public void OnFailure(Object dto, String message) {
        // Hides progress and shows nothingText whatever dto holds. Any adapter already set stays
        // attached.
        progress.setVisibility(View.INVISIBLE);
        nothingText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refetch on resume happens only for tab id 117, and only when LocalLiker reports a
        // recent like change. The new result replaces the adapter through OnSuccess.
        if (wantedTabId==117){
            if (LocalLiker.getInstance(getContext()).changedLikeRecently(getContext())){
                new MadarshoData(getContext(),wantedTabId,true).Fetch(this,getArguments().getBoolean("online"),getActivity());
            }
        }
    }
}
