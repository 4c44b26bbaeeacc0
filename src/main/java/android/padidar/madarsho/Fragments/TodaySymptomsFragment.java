/*
 * Shows a horizontal list of the symptoms expected for the user's pregnancy week or cycle phase,
 * and reloads it when another date is picked. Each fetched overview carries symptom ids, which
 * ApplicationData turns into the items the adapter displays. alreadyLoadedWeek and
 * alreadyLoadedPhase hold what is loaded, so a date event fetches only on a change. Date events
 * arrive only between onResume and onPause, while the fragment is registered with EventBus.
 */
package android.padidar.madarsho.Fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.padidar.madarsho.Adapters.TodaySymptomsAdapter;
import android.padidar.madarsho.Dtos.PregnantWeekOverview;
import android.padidar.madarsho.Dtos.TtcWeekOverview;
import android.padidar.madarsho.Events.DateSelectedEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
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

public class TodaySymptomsFragment extends Fragment implements IRemoteDataReceiver{

    View rootView;
    RecyclerView recyclerView;
    /**
     * When none of the three state checks in Introduce holds, no fetch starts and both values stay
     * 0.
     */
    int alreadyLoadedWeek, alreadyLoadedPhase;
    TodaySymptomsAdapter adapter;

    public TodaySymptomsFragment() {

    }

    public static TodaySymptomsFragment newInstance() {
        TodaySymptomsFragment fragment = new TodaySymptomsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_symptoms_today, container, false);
        Introduce();
        Assign();
        ((IScreenTracker) getActivity().getApplication()).trackFragment("todaySymptoms");
        return rootView;
    }

    private void Introduce() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // reverseLayout true places the first item at the end edge of the horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));

        if(ThisUser.getInstance().isPregnant()) {
            alreadyLoadedWeek = ThisUser.getInstance().user.getPregnancyWeek();
            new PregnantWeekOverview(getContext(), alreadyLoadedWeek).Fetch(this, false, getActivity());
        }
        else if(ThisUser.getInstance().isTtc()){
            alreadyLoadedPhase = ThisUser.getInstance().user.getTtcSituation().phase;
            new TtcWeekOverview(getContext(), alreadyLoadedPhase).Fetch(this, false, getActivity());
        }
        else if(ThisUser.getInstance().isNone()){
            alreadyLoadedPhase = ThisUser.getInstance().user.getTtcSituation().phase;
            new TtcWeekOverview(getContext(), alreadyLoadedPhase).Fetch(this, false, getActivity());
        }
    }

    private void Assign() {
        // Animates the list back to translationY 0 over 200 ms.
        rootView.findViewById(R.id.recycler).animate().translationY(0).setDuration(200);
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
        // The list shrinks slightly and springs back. At the end of the shrink it only sets the
        // current adapter again, which rebinds the rows. After a failure the adapter is null, so
        // the list is emptied.
        recyclerView.animate().scaleY(0.97f).scaleX(0.97f).setDuration(100).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.animate().scaleY(1f).scaleX(1f).setDuration(250).setListener(null);

                recyclerView.setAdapter(adapter);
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
            // Whole weeks between today and the picked date, truncated. For 10 days back,
            // 864,000,000 ms gives 240 hours, 10 days and 1 week, so week 20 becomes 19. A future
            // date gives a negative count and a later week.
            int passedWeeks = (int) (((diff / 1000) / 60) / 60) / 24 / 7;
            if(alreadyLoadedWeek != ThisUser.getInstance().user.getPregnancyWeek() - passedWeeks) {
                alreadyLoadedWeek = ThisUser.getInstance().user.getPregnancyWeek() - passedWeeks;
                new PregnantWeekOverview(getContext(), alreadyLoadedWeek).Fetch(this, false, getActivity());
            }
        }
        else if(ThisUser.getInstance().isTtc() || ThisUser.getInstance().isNone()) {
            // The phase is recomputed for the picked date. A new fetch starts only when it differs
            // from the loaded phase.
            int newSymptoms = ThisUser.getInstance().user.getTtcSituationFromDate(event.datePersianCalendar).phase;
            if(alreadyLoadedPhase != newSymptoms) {
                alreadyLoadedPhase = newSymptoms;
                new TtcWeekOverview(getContext(), alreadyLoadedPhase).Fetch(this, false, getActivity());
            }
        }
    }

    @Override
    public void OnSuccess(Object response) {
        // A response can come back after the fragment is detached; the views are then left alone.
        if(getContext() == null)
            return;
        if (response instanceof PregnantWeekOverview) {
            // The fade plays only for pregnancy overviews, as the new rows appear.
            YoYo.with(Techniques.FadeIn).playOn(recyclerView);
            // ApplicationData maps the overview's symptom ids to the symptom objects the adapter
            // shows.
            adapter = new TodaySymptomsAdapter(getContext(), ApplicationData.getInstance().getSymptoms(((PregnantWeekOverview)response).symptomIds));
            recyclerView.setAdapter(adapter);
        }
        else if (response instanceof TtcWeekOverview) {
            // Cycle phase overviews are mapped the same way but without the fade.
            adapter = new TodaySymptomsAdapter(getContext(), ApplicationData.getInstance().getSymptoms(((TtcWeekOverview)response).symptomIds));
            recyclerView.setAdapter(adapter);
        }
        rootView.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
    }

    /**
     * A failed fetch hides the progress indicator, clears the list and lets the same week or
     * phase be requested again.
     */
    @Override
    public void OnFailure(Object response, String message) {
        // The reset happens before the context check, so the next date event fetches again even if
        // the fragment was detached when the failure arrived.
        alreadyLoadedWeek = Integer.MIN_VALUE;
        alreadyLoadedPhase = Integer.MIN_VALUE;
        if(getContext() == null)
            return;
        adapter = null;
        recyclerView.setAdapter(null);
        rootView.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }
}
