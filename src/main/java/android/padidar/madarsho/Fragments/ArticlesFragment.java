/*
 * Shows a list of articles or videos in a recycler view inside a swipe-to-refresh layout, picking
 * the data source from the build setting and the current user's state. onCreateView inflates the
 * layout and, 300 ms later, binds the views in Introduce and then starts the first fetch in
 * Assign. Results come back through OnSuccess and OnFailure, which stop the refresh spinner, hide
 * the progress view and either install an ArticlesAdapter or show the empty message. The first
 * fetch passes false as the second Fetch argument, and a swipe refresh passes true.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.ArticlesAdapter;
import android.padidar.madarsho.Dtos.PregnantWeekOverview;
import android.padidar.madarsho.Dtos.TtcWeekOverview;
import android.padidar.madarsho.Dtos.Videos;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

public class ArticlesFragment extends Fragment implements IRemoteDataReceiver {
    /**
     * These view fields stay null until the delayed runnable in onCreateView runs Introduce, so no
     * fetch, and hence no callback that touches swipey, can start before then.
     */
    RecyclerView recyclerView;
    View rootView;
    SwipyRefreshLayout swipey;

    public ArticlesFragment() {

    }

    public static ArticlesFragment newInstance() {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_articles, container, false);

        // The Handler is created on the main thread, so the runnable runs there after 300 ms. If
        // the fragment has been detached by then, getActivity() is null and nothing is bound or
        // fetched. Introduce must run before Assign because Assign sets a listener on swipey.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                ((IScreenTracker) getActivity().getApplication()).trackFragment("articles");

                Introduce();
                Assign();
            }
        }, 300);
        return rootView;
    }

    private void Introduce() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        swipey = (SwipyRefreshLayout) rootView.findViewById(R.id.swipey);
        swipey.setColorSchemeResources(R.color.ttcPink, R.color.madarshoGreen);
    }

    @Override
    public void onPause() {
        super.onPause();

        FirebaseLogger.ExitedArea(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseLogger.EnteredArea(getContext(), getClass().getSimpleName());
    }

    private void Assign() {
        // Three sources: Videos when the build uses videos; otherwise PregnantWeekOverview for the
        // user's pregnancy week if she is pregnant, or TtcWeekOverview for her ttc phase if not.
        // The refresh listeners read ThisUser again on every swipe, so a changed week or phase is
        // picked up then.
        if (MyBuildManager.hasVideosInsteadOfArticles()) {
            new Videos(getContext()).Fetch(this, false, getActivity());

            swipey.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    new Videos(getContext()).Fetch(ArticlesFragment.this, true, getActivity());
                }
            });
        } else {
            if (ThisUser.getInstance().isPregnant()) {
                new PregnantWeekOverview(getContext(), ThisUser.getInstance().user.getPregnancyWeek()).Fetch(this, false, getActivity());
            } else {
                new TtcWeekOverview(getContext(), ThisUser.getInstance().user.getTtcSituation().phase).Fetch(this, false, getActivity());
            }

            swipey.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    if (ThisUser.getInstance().isPregnant()) {
                        new PregnantWeekOverview(getContext(), ThisUser.getInstance().user.getPregnancyWeek()).Fetch(ArticlesFragment.this, true, getActivity());
                    } else {
                        new TtcWeekOverview(getContext(), ThisUser.getInstance().user.getTtcSituation().phase).Fetch(ArticlesFragment.this, true, getActivity());
                    }
                }
            });
        }
    }

    @Override
    public void OnSuccess(Object obj) {
        // A null context means the fragment is detached, so it returns before touching any view.
        if (getContext() == null)
            return;

        // The spinner is stopped for every result type, including ones that match none of the
        // branches below.
        if (swipey.isRefreshing()) {
            swipey.setRefreshing(false);
        }
        if (obj instanceof Videos) {
            if (swipey.isRefreshing())
                swipey.setRefreshing(false);

            Videos videos = (Videos) obj;

            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
            // A null list shows the noArticles view instead of an adapter. The progress view has
            // already been hidden above in each branch.
            if (videos.videos != null) {
                ArticlesAdapter adapter = new ArticlesAdapter(getActivity(), videos.videos, ThisUser.getInstance().user.status);
                recyclerView.setAdapter(adapter);
            } else {
                rootView.findViewById(R.id.noArticles).setVisibility(View.VISIBLE);
            }

        } else if (obj instanceof TtcWeekOverview) {
            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
            TtcWeekOverview weekOverview = (TtcWeekOverview) obj;

            if (weekOverview.articles != null) {
                ArticlesAdapter adapter = new ArticlesAdapter(getActivity(), weekOverview.articles, ThisUser.getInstance().user.status);
                recyclerView.setAdapter(adapter);
            } else {
                rootView.findViewById(R.id.noArticles).setVisibility(View.VISIBLE);
            }
        } else if (obj instanceof PregnantWeekOverview) {
            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
            PregnantWeekOverview weekOverview = (PregnantWeekOverview) obj;

            if (weekOverview.articles != null) {
                ArticlesAdapter adapter = new ArticlesAdapter(getActivity(), weekOverview.articles, ThisUser.getInstance().user.status);
                recyclerView.setAdapter(adapter);
            } else {
                rootView.findViewById(R.id.noArticles).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On failure only the refresh spinner stops. The progress view, the list and the empty message
     * are left as they were.
     */
    @Override
    public void OnFailure(Object object, String errorMessage) {
        if (swipey.isRefreshing()) {
            swipey.setRefreshing(false);
        }

    }

    /**
     * The receiver always reports itself relevant. Detachment is checked instead by the
     * getContext() test in OnSuccess.
     */
    @Override
    public boolean isIrrelevant() {
        return false;
    }


}
