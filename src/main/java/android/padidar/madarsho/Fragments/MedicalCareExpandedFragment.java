/*
 * Shows the prenatal-care Content items for the current user in an ExpandedMedicalCareAdapter.
 * Introduce, called from onCreateView, picks the data source from ThisUser. A pregnant user gets a
 * PregnantWeekOverview for the pregnancy week, and anyone else gets a TtcWeekOverview for the ttc
 * phase. OnSuccess builds the adapter from either result. Between onResume and onPause the
 * fragment is registered with EventBus and passes each ConfirmedEvent to the adapter.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Adapters.ExpandedMedicalCareAdapter;
import android.padidar.madarsho.Dtos.PregnantWeekOverview;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.TtcWeekOverview;
import android.padidar.madarsho.Events.ConfirmedEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MedicalCareExpandedFragment extends Fragment implements IRemoteDataReceiver{

    View rootView;
    /**
     * Assigned only in OnSuccess when the fetched list is non-null. onEvent uses it directly.
     */
    ExpandedMedicalCareAdapter adapter ;
    RecyclerView recyclerView;

    public static MedicalCareExpandedFragment newInstance() {
        MedicalCareExpandedFragment fragment = new MedicalCareExpandedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MedicalCareExpandedFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_medical_care_expanded, container, false);
        // Introduce finds and sets up recyclerView before starting the fetch, because OnSuccess
        // sets the adapter on it.
        Introduce();
        Assign();
        ((IScreenTracker)getActivity().getApplication()).trackFragment("medicalCareExpanded");
        MyAppSeeHelper.setScreen("MedicalCare");
        return rootView;
    }

    void Introduce() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (ThisUser.getInstance().isPregnant()){
            // Both fetches pass false as the second argument, the same as the first load in the
            // other fragments.
            new PregnantWeekOverview(getContext(),ThisUser.getInstance().user.getPregnancyWeek()).Fetch(this,false,getActivity());
        }
        else {
            new TtcWeekOverview(getContext(),ThisUser.getInstance().user.getTtcSituation().phase).Fetch(this, false,getActivity());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so ConfirmedEvent is delivered
        // only while the fragment is resumed.
        EventBus.getDefault().unregister(this);
        FirebaseLogger.ExitedArea(getContext(),this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getContext(),this.getClass().getSimpleName());
    }

    @Subscribe
    public void onEvent(ConfirmedEvent event){
        adapter.confirmed(event);
    }
    void Assign() {

    }

    @Override
    public void OnSuccess(Object dto) {
        // Returns early once the fragment is detached, since the steps below need getActivity and
        // getChildFragmentManager.
        if (getContext()==null)
            return;
        // Progress is hidden for any dto, even one that matches neither branch below.
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        if (dto instanceof TtcWeekOverview){
            ArrayList<Content> prenatalCares = ((TtcWeekOverview)dto).getPrenatalCares();
            // Only a null list shows noPrenatalCares. An empty non-null list produces an empty
            // adapter instead.
            if (prenatalCares!=null){
                adapter= new ExpandedMedicalCareAdapter(getActivity(),prenatalCares,getChildFragmentManager());
                recyclerView.setAdapter(adapter);
            }
            else {
                rootView.findViewById(R.id.noPrenatalCares).setVisibility(View.VISIBLE);
            }
        }
        else if (dto instanceof PregnantWeekOverview){
            // Unlike the ttc variant, the pregnant overview needs a Context to build its list.
            ArrayList<Content> prenatalCares = ((PregnantWeekOverview)dto).getPrenatalCares(getContext());
            if (prenatalCares!=null){
                adapter= new ExpandedMedicalCareAdapter(getActivity(),prenatalCares,getChildFragmentManager());
                recyclerView.setAdapter(adapter);
            }
            else {
                rootView.findViewById(R.id.noPrenatalCares).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void OnFailure(Object dto, String error) {
        // Failure only hides progress. noPrenatalCares stays hidden, so the list area is left
        // empty.
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

}
