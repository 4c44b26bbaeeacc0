/*
 * Lists Videos in a vertical RecyclerView through ArticlesAdapter and offers two ways to reload: a
 * refresh view and a swipe-to-refresh layout. loadRecycler does every load. The first load passes
 * forced=false and both reload paths pass true. Its anonymous receiver shows or hides progress and
 * the refresh view and stops the swipe spinner, whether the fetch succeeds or fails.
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

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

public class MaleArticlesFragment extends Fragment {

    /**
     * Kept from onCreateView because loadRecycler and its callbacks find the progress, refresh and
     * swipey views through it.
     */
    View rootView;

    public static MaleArticlesFragment newInstance() {
        MaleArticlesFragment fragment = new MaleArticlesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MaleArticlesFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_male_articles, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IScreenTracker)getActivity().getApplication()).trackFragment("maleArticles");
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The initial load passes forced=false, while the tap and swipe reloads below pass true.
        loadRecycler(recyclerView,false);

        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the animation on the tapped refresh view, then reloads.
                YoYo.with(Techniques.StandUp).playOn(view);
                loadRecycler(recyclerView,true);
            }
        });


        // Looked up through rootView, which is the same view as the view parameter returned by
        // onCreateView.
        final SwipyRefreshLayout swipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipey);
        swipyRefreshLayout.setColorSchemeResources(R.color.blue2,R.color.orange);
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                loadRecycler(recyclerView,true);
            }
        });
    }

    private void loadRecycler(final RecyclerView recyclerView, boolean forced) {
        // Fetched again on each call and captured as final, so the callbacks can stop the spinner
        // of whichever reload started them.
        final SwipyRefreshLayout swipey= (SwipyRefreshLayout) rootView.findViewById(R.id.swipey);
        // Progress is shown at the start of every load, and both callbacks hide it again.
        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        new Videos(getContext()).Fetch(new IRemoteDataReceiver() {
            @Override
            public void OnSuccess(Object result) {
                // Any result that is not Videos is ignored, and the progress view stays visible.
                if (result instanceof Videos){
                    Videos videos = (Videos)result;
                    ArticlesAdapter adapter = new ArticlesAdapter(getActivity(),videos.videos, 1);
                    recyclerView.setAdapter(adapter);
                    // The refresh view is hidden after success. OnFailure shows it again so the
                    // user can retry.
                    rootView.findViewById(R.id.refresh).setVisibility(View.GONE);
                    rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                    // The spinner is stopped only if it is running, which covers loads started by
                    // the tap or by the initial call.
                    if (swipey.isRefreshing()){
                        swipey.setRefreshing(false);
                    }
                }
            }

            @Override
            public void OnFailure(Object result, String error) {
                rootView.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                if (swipey.isRefreshing()){
                    swipey.setRefreshing(false);
                }
            }

            @Override
            public boolean isIrrelevant() {
                // Returns true once getContext() is null, that is, when the fragment is no longer
                // attached.
                return getContext()==null;
            }
        },forced,getActivity());
    }
}
