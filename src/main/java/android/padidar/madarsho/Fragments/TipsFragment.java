/*
 * Shows a vertical list of tips fetched from the server and records which tips the user has fully
 * seen. onCreateView inflates the layout and calls Introduce, which wires a scroll listener and
 * starts the fetch with this fragment as the receiver. OnSuccess builds the adapter and runs a
 * first seen-check. Scrolling runs checkForSeenTips again, which after a delay adds the ids of
 * completely visible rows to the shared PageState and posts a HandleTipsEvent.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.TipsAdapter;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.Tips;
import android.padidar.madarsho.Events.HandleTipsEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.Toaster;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TipsFragment extends Fragment implements IRemoteDataReceiver {

    View rootView;
    RecyclerView recyclerView;
    TipsAdapter adapter;

    /**
     * Net vertical scroll in pixels since the last seen-check. Upward scrolling (negative dy)
     * lowers it, so only net downward movement reaches the threshold.
     */
    int totalDy = 0;
    static final int yThreshold = 100;

    public TipsFragment() {

    }

    public static TipsFragment newInstance() {
        TipsFragment fragment = new TipsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_tips, container, false);
        Introduce();
        ((IScreenTracker) getActivity().getApplication()).trackFragment("tips");

        MyAppSeeHelper.setScreen("Tips");
        return rootView;
    }

    private void Introduce() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                totalDy += dy;
                // Example: dy of 60 then 50 gives 110, which passes 100, resets the sum and runs a
                // check. Below the threshold, a check still runs on each scroll event once the
                // list cannot scroll further down, so the last rows are counted.
                if (totalDy > yThreshold) {
                    totalDy = 0;
                    checkForSeenTips();
                }
                else{
                    if (!view.canScrollVertically(1)){
                        checkForSeenTips();
                    }
                }
            }
        });

        // The result arrives later through OnSuccess or OnFailure on this fragment.
        new Tips().Fetch(getContext(), this, false);
    }

    @Override
    public void OnSuccess(Object response) {
        // The fetch answers asynchronously, so the fragment may already be detached; its views are
        // then left untouched.
        if(getContext() == null)
            return;
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        if (response instanceof Tips) {
            Tips tips = (Tips) response;
            if (tips == null || tips.tips == null || tips.tips.size() == 0) {
                rootView.findViewById(R.id.noTips).setVisibility(View.VISIBLE);
            } else {

                // Pregnant users get every tip. Other users get only tips that are not older than
                // their current phase day.
                if (ThisUser.getInstance().isPregnant())
                    adapter = new TipsAdapter(getActivity(), tips.tips);
                else {
                    ArrayList<Content> contents = new ArrayList<>();
                    int phaseDay = ThisUser.getInstance().user.getTtcSituation().phaseDay;
                    for (Content x :
                            tips.tips) {
                        // Tips with a day before the phase day are dropped and tips without a day
                        // are kept. For phaseDay 10 and days 5, null and 12, the null and 12 tips
                        // remain.
                        if(x.day != null && x.day < phaseDay)
                            continue;
                        else
                            contents.add(x);
                    }
                    // If every tip is older than the phase day, the last tip of the response is
                    // shown alone instead of an empty list.
                    if(contents.size() == 0) {
                        try {
                            contents.add(tips.tips.get(tips.tips.size() - 1));
                        }catch (Exception ex){
                            rootView.findViewById(R.id.noTips).setVisibility(View.VISIBLE);
                        }
                    }
                    adapter = new TipsAdapter(getActivity(), contents);
                }
                recyclerView.setAdapter(adapter);
                // Rows on screen right after the first layout count as seen without any scrolling.
                checkForSeenTips();
            }
        }
    }

    public void checkForSeenTips(){
        if(adapter == null)
            return;
        // The 500 ms delay lets the layout settle after setAdapter or a scroll, so the positions
        // read in the runnable match what is on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(adapter == null)
                    return;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only rows that are completely on screen count. Partly visible rows wait for a
                // later check.
                ArrayList<Long> tips = adapter.getTips(
                        layoutManager.findFirstCompletelyVisibleItemPosition(),
                        layoutManager.findLastCompletelyVisibleItemPosition()
                );
                PageState.getInstance().addToSeenTips(tips);
                EventBus.getDefault().post(new HandleTipsEvent());
            }
        },500);
    }

    @Override
    public void OnFailure(Object response, String message) {
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        Toaster.Toast(message, getContext(), false);
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Enter and exit are logged under the class's simple name, so the pair brackets the time
        // this screen is in the foreground.
        FirebaseLogger.ExitedArea(getContext(), this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseLogger.EnteredArea(getContext(), this.getClass().getSimpleName());
    }
}
