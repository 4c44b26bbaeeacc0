/*
 * Shows the expanded symptom list for the current pregnancy week or trying-to-conceive phase,
 * passing the symptom id from the arguments to the adapter as the selected one. 200 ms after the
 * view is created, Introduce sets up the RecyclerView and asks a PregnantWeekOverview or a
 * TtcWeekOverview to fetch, with this fragment as the IRemoteDataReceiver. OnSuccess maps the
 * returned overview's symptom ids to symptoms through ApplicationData and binds the adapter.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.ExpandedSymptomsAdapter;
import android.padidar.madarsho.Dtos.PregnantWeekOverview;
import android.padidar.madarsho.Dtos.TtcWeekOverview;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SymptomsExpandedFragment extends Fragment implements IRemoteDataReceiver {
    View rootView;
    ExpandedSymptomsAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Only the selected symptom id travels in the arguments; the week and phase are read from
     * PageState when the fetch starts.
     */
    public static SymptomsExpandedFragment newInstance(long selectedSymptomId) {
        SymptomsExpandedFragment fragmentContentWeek = new SymptomsExpandedFragment();
        Bundle args = new Bundle();
        args.putLong("selectedSymptomId", selectedSymptomId);
        fragmentContentWeek.setArguments(args);
        return fragmentContentWeek;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_symptoms_expanded, container, false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Setup is skipped if the fragment lost its activity during the delay.
                if (getActivity() == null) return;
                Introduce();
            }
        }, 200);
        return rootView;
    }

    private void Introduce() {
        ((IScreenTracker) getActivity().getApplication()).trackFragment("symptomsExpanded");
        MyAppSeeHelper.setScreen("Symptoms");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pregnant users fetch by PageState's selected week; all others fetch by its selected
        // phase.
        if (ThisUser.getInstance().isPregnant())
            new PregnantWeekOverview(getContext(), PageState.getInstance().selectedWeek).Fetch(this, false, getActivity());
        else
            new TtcWeekOverview(getContext(), PageState.getInstance().selectedPhase).Fetch(this, false, getActivity());
    }


    @Override
    public void OnSuccess(Object objWeek) {
        // The result may arrive after the fragment is detached; in that case nothing is bound.
        if (getContext() == null) return;
        long selectedSymptomId = getArguments().getLong("selectedSymptomId");
        // The overview's type decides which symptomIds are read; any other object leaves the list
        // unbound.
        if (objWeek instanceof TtcWeekOverview) {
            adapter = new ExpandedSymptomsAdapter(getActivity()
                    , ApplicationData.getInstance().getSymptoms(((TtcWeekOverview) objWeek).symptomIds)
                    , selectedSymptomId);
            recyclerView.setAdapter(adapter);
        } else if (objWeek instanceof PregnantWeekOverview) {
            adapter = new ExpandedSymptomsAdapter(getActivity()
                    , ApplicationData.getInstance().getSymptoms(((PregnantWeekOverview) objWeek).symptomIds)
                    , selectedSymptomId);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void OnFailure(Object failureType, String message) {

    }

    /**
     * Always reports false to the data source.
     */
    @Override
    public boolean isIrrelevant() {
        return false;
    }
}
