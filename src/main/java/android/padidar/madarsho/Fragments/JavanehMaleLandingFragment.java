/*
 * Shows a pull-to-refresh list of videos. Once the view exists, it starts a Videos fetch with
 * itself as the receiver, and the result comes back through OnSuccess or OnFailure. OnSuccess
 * wraps the received video list in an ArticlesAdapter and puts it on the RecyclerView. Both
 * callbacks stop the refresh spinner. A pull on the SwipyRefreshLayout starts a new fetch that
 * reports through the same callbacks.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Adapters.ArticlesAdapter;
import android.padidar.madarsho.Dtos.Videos;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

public class JavanehMaleLandingFragment extends Fragment implements IRemoteDataReceiver {
    /**
     * Assigned in onViewCreated before the first fetch starts, because OnSuccess sets the adapter
     * on it.
     */
    RecyclerView mRecylcer;
    /**
     * Also assigned before any fetch, because both result callbacks read it to stop the spinner.
     */
    SwipyRefreshLayout swipey;

    public static JavanehMaleLandingFragment newInstance() {
        JavanehMaleLandingFragment fragment = new JavanehMaleLandingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_javaneh_male_landing, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((IScreenTracker)getActivity().getApplication()).trackFragment("male");
        swipey = (SwipyRefreshLayout) view.findViewById(R.id.swipey);
        swipey.setColorSchemeResources(R.color.ttcPink,R.color.madarshoGreen);
        swipey.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Each pull builds a Videos with the one-argument constructor and passes true to
                // Fetch, unlike the initial load below. Results still go to OnSuccess and
                // OnFailure.
                new Videos(getContext())
                        .Fetch(JavanehMaleLandingFragment.this,true,getActivity()) ;
            }
        });
        mRecylcer=(RecyclerView)view.findViewById(R.id.recycler);
        mRecylcer.setLayoutManager(new LinearLayoutManager(getContext()));

        // Runs only after both views are found, so a callback cannot reach a null field.
        new Videos(getContext(),true).Fetch(this,false,getActivity()) ;

    }

    @Override
    public void OnSuccess(Object data) {
        // A result of any other type leaves the current adapter in place, but the spinner is still
        // stopped below.
        if(data instanceof Videos){
            ArticlesAdapter adapter = new ArticlesAdapter(getActivity(), ((Videos)data).videos,2);
            mRecylcer.setAdapter(adapter);
        }
        if (swipey.isRefreshing())
            swipey.setRefreshing(false);
    }

    @Override
    public void OnFailure(Object data, String message) {
        if (swipey.isRefreshing())
            swipey.setRefreshing(false);
    }

    @Override
    public boolean isIrrelevant() {
        // getContext returns null once the fragment is detached from its activity, so this reports
        // true from then on.
        return getContext()==null;
    }
}
