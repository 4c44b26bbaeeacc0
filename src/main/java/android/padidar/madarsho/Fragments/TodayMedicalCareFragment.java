/*
 * Shows a horizontal list of prenatal care items for the user's pregnancy week or, for other
 * users, the current cycle phase, and reloads it when another date is picked. Introduce loads the
 * current week or phase and stores it in alreadyLoadedWeek or alreadyLoadedPhase. onEvent compares
 * the week or phase of the picked date with that stored value and fetches only when they differ.
 * The fragment is registered with EventBus in onResume and unregistered in onPause, so date events
 * reach it only while it is resumed.
 */
package android.padidar.madarsho.Fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.padidar.madarsho.Adapters.TodayPrenatalAdapter;
import android.padidar.madarsho.Dtos.PregnantWeekOverview;
import android.padidar.madarsho.Dtos.TtcWeekOverview;
import android.padidar.madarsho.Events.DateSelectedEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TodayMedicalCareFragment extends Fragment implements IRemoteDataReceiver{

    View rootView;
    RecyclerView recyclerView;
    /**
     * Week or phase currently shown. Only the one matching the user's state is set; the other
     * stays 0.
     */
    int alreadyLoadedWeek, alreadyLoadedPhase;
    TodayPrenatalAdapter adapter;

    public TodayMedicalCareFragment() {

    }

    public static TodayMedicalCareFragment newInstance() {
        TodayMedicalCareFragment fragment = new TodayMedicalCareFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_symptoms_today, container, false);
        Introduce();
        Assign();
        ((IScreenTracker) getActivity().getApplication()).trackFragment("todayMedicalCare");

        return rootView;
    }

    private void Introduce() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // reverseLayout true places the first item at the end edge of the row instead of the
        // start.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));

        if(ThisUser.getInstance().isPregnant()) {
            alreadyLoadedWeek = ThisUser.getInstance().user.getPregnancyWeek();
            new PregnantWeekOverview(getContext(), alreadyLoadedWeek).Fetch(this, false, getActivity());
        }
        else {
            alreadyLoadedPhase = ThisUser.getInstance().user.getTtcSituation().phase;
            new TtcWeekOverview(getContext(), alreadyLoadedPhase).Fetch(this, false, getActivity());
        }
    }

    private void Assign() {
        // Returns the list to its resting vertical position, using the default animation duration.
        recyclerView.animate().translationY(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(DateSelectedEvent event) {
        // The list shrinks slightly, then on animation end springs back and fetches the overview
        // for the week or phase held in PageState. Together with the check below, one date event
        // can issue two fetches, and whichever response arrives last sets the adapter.
        recyclerView.animate().scaleY(0.97f).scaleX(0.97f).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.animate().scaleY(1f).scaleX(1f).setDuration(250).setListener(null);
                if(ThisUser.getInstance().isPregnant())
                    new PregnantWeekOverview(getContext(), PageState.getInstance().selectedWeek).Fetch(TodayMedicalCareFragment.this, false, getActivity());
                else
                    new TtcWeekOverview(getContext(), PageState.getInstance().selectedPhase).Fetch(TodayMedicalCareFragment.this, false, getActivity());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        if (ThisUser.getInstance().isPregnant()) {
            long diff = TodayHelper.getToday().getTimeInMillis() - event.datePersianCalendar.getTimeInMillis();
            // Whole weeks between today and the picked date, truncated. For 15 days back,
            // 1,296,000,000 ms gives 360 hours, 15 days and 2 weeks, so week 20 becomes 18. A
            // future date gives a negative count and therefore a later week.
            int passedWeeks = (int) (((diff / 1000) / 60) / 60) / 24 / 7;
            if(alreadyLoadedWeek != ThisUser.getInstance().user.getPregnancyWeek() - passedWeeks) {
                // The fade plays on the rows still showing, before the new fetch answers.
                YoYo.with(Techniques.FadeIn).playOn(recyclerView);
                alreadyLoadedWeek = ThisUser.getInstance().user.getPregnancyWeek() - passedWeeks;
                new PregnantWeekOverview(getContext(), alreadyLoadedWeek).Fetch(this, false, getActivity());
            }
        }
        else if(ThisUser.getInstance().isTtc() || ThisUser.getInstance().isNone()) {
            // The phase is recomputed for the picked date. No fetch is made when it equals the
            // phase already loaded.
            int newMedicalCare = ThisUser.getInstance().user.getTtcSituationFromDate(event.datePersianCalendar).phase;
            if(alreadyLoadedPhase != newMedicalCare) {
                alreadyLoadedPhase = newMedicalCare;
                new TtcWeekOverview(getContext(), alreadyLoadedPhase).Fetch(this, false, getActivity());
            }
        }
    }

    @Override
    public void OnSuccess(Object response) {
        // Responses can arrive after the fragment is detached; nothing is updated then.
        if(getContext() == null)
            return;
        // Each overview type supplies its own prenatal care list; any other response type leaves
        // the current adapter in place.
        if (response instanceof TtcWeekOverview) {
            adapter = new TodayPrenatalAdapter(getContext(), ((TtcWeekOverview)response).getPrenatalCares(), "prenatalCare");
            recyclerView.setAdapter(adapter);
        }
        else if (response instanceof PregnantWeekOverview) {
            adapter = new TodayPrenatalAdapter(getContext(), ((PregnantWeekOverview)response).getPrenatalCares(getContext()), "prenatalCare");
            recyclerView.setAdapter(adapter);
        }
        // INVISIBLE keeps the indicator's space in the layout, unlike GONE.
        rootView.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
    }

    @Override
    public void OnFailure(Object response, String message) {

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }
}
