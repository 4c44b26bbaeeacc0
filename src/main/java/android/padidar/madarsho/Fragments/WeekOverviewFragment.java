/*
 * Shows one pregnancy week in four sections: milestone, featured article, baby size, and related
 * articles. Each section is filled from a PregnantWeekOverview and hidden when its data is null.
 * The week number comes from the arguments set by newInstance. Introduce fetches the overview on a
 * delay, and only for pregnant users. OnSuccess then hides the progress view and hands the dto to
 * Assign, which fills the sections and fades the content in. For a user who is not pregnant,
 * nothing is fetched and neither callback is reached by this code.
 */
package android.padidar.madarsho.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Activities.WebActivity;
import android.padidar.madarsho.Adapters.RelatedArticlesAdapter;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.Dtos.PregnantWeekOverview;
import android.padidar.madarsho.Dtos.SubDtos.PregnantMilestone;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class WeekOverviewFragment extends Fragment implements IRemoteDataReceiver {

    View rootView;
    public WeekOverviewFragment() {
    }


    /**
     * Introduce reads "weekNumber" from these arguments, so creating the fragment with the bare
     * constructor leaves getArguments() null there.
     */
    public static WeekOverviewFragment newInstance(int weekNumber) {
        WeekOverviewFragment fragment = new WeekOverviewFragment();
        Bundle args = new Bundle();
        args.putInt("weekNumber", weekNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_week_overview,container,false);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("weekOverview");
        // The fetch starts 380 ms after the view is returned. Until OnSuccess or OnFailure runs,
        // giantProgress stays visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A Handler built with no arguments binds to the looper of the thread running
                // onCreateView, the main thread, so Introduce and its view access run there.
                Introduce();
            }
        },380);
        return rootView;
    }

    public void Introduce(){

        if (ThisUser.getInstance().isPregnant()) {
            PregnantWeekOverview dto = new PregnantWeekOverview(getContext(), getArguments().getInt("weekNumber"));
            // This fragment is the receiver, so the result comes back through OnSuccess or
            // OnFailure.
            dto.Fetch(this, false, getActivity());
        }
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    @Override
    public void OnSuccess(Object dto) {
        // The progress view is hidden before the context check, so it disappears even when the
        // fragment has already been detached.
        rootView.findViewById(R.id.giantProgress).setVisibility(View.INVISIBLE);
        // getContext() is null once the fragment is detached, and Assign needs it for image
        // loading and the adapter, so filling the sections is skipped.
        if (getContext() == null) {
            return;
        }
        if (dto instanceof PregnantWeekOverview){
            final PregnantWeekOverview pregnantWeekOverview = (PregnantWeekOverview) dto;
            Assign(pregnantWeekOverview);
        }
    }

    public void Assign(final PregnantWeekOverview pregnantWeekOverview){

        // animate() starts a 1.5-second fade of both headers to full opacity, running alongside
        // the content set below.
        rootView.findViewById(R.id.sizeHeader).animate().alpha(1).setDuration(1500);
        rootView.findViewById(R.id.articleHeader).animate().alpha(1).setDuration(1500);

        if (pregnantWeekOverview.getMilestone()!=null) {
            rootView.findViewById(R.id.milestoneContainer).setVisibility(View.VISIBLE);
            PregnantMilestone milestone = pregnantWeekOverview.getMilestone();
            ((TextView) rootView.findViewById(R.id.milestoneHeader)).setText(milestone.title);
            ((FarsiTextView) rootView.findViewById(R.id.milestoneText)).setHtmlText(milestone.text);
        }
        else {
            rootView.findViewById(R.id.milestoneContainer).setVisibility(View.GONE);
        }

        if (pregnantWeekOverview.featuredArticle!=null) {
            rootView.findViewById(R.id.articlesContainer).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.articleHeader)).setText(pregnantWeekOverview.featuredArticle.title);
            ((FarsiTextView) rootView.findViewById(R.id.articleText)).setHtmlText(pregnantWeekOverview.featuredArticle.text);
            // When hasWebPage is false, the "view more" link is hidden. Otherwise, tapping it
            // opens WebActivity with the article URL under the "url" key.
            if (MyBuildManager.hasWebPage()) {
                rootView.findViewById(R.id.articleViewMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.ChangeActivitySlide(getActivity(), WebActivity.class, "url", pregnantWeekOverview.featuredArticle.url, false, true, false);
                    }
                });
            } else {
                rootView.findViewById(R.id.articleViewMore).setVisibility(View.GONE);
            }
            // The image is loaded and the header text turned white only when the article has at
            // least one image.
            if (pregnantWeekOverview.featuredArticle.images!=null && pregnantWeekOverview.featuredArticle.images.size()!=0
                    ) {
                BitmapHelper.loadImage(getContext(), (ImageView) rootView.findViewById(R.id.articleImage), pregnantWeekOverview.featuredArticle.images, null, null, true);
                ((TextView) rootView.findViewById(R.id.articleHeader)).setTextColor(Color.WHITE);
            }
        }
        else {
            rootView.findViewById(R.id.articlesContainer).setVisibility(View.GONE);
        }

        if (pregnantWeekOverview.size!=null) {
            rootView.findViewById(R.id.sizeContainer).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.sizeHeader)).setText(pregnantWeekOverview.size.title);
            ((FarsiTextView) rootView.findViewById(R.id.sizeText)).setHtmlText(pregnantWeekOverview.size.text);
            if (MyBuildManager.hasWebPage()) {
                rootView.findViewById(R.id.sizeViewMore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.ChangeActivitySlide(getActivity(), WebActivity.class, "url", pregnantWeekOverview.size.url, false, true, false);
                    }
                });
            } else {
                rootView.findViewById(R.id.sizeViewMore).setVisibility(View.GONE);
            }

            // The same image list feeds two views, chosen by the "header" and "fruit" keys. Unlike
            // the featured article, size.images is passed without a null or empty check.
            BitmapHelper.loadImage(getContext(), (ImageView) rootView.findViewById(R.id.sizeImage), pregnantWeekOverview.size.images, "header", null, true);
            BitmapHelper.loadImage(getContext(), (ImageView) rootView.findViewById(R.id.sizeImage2), pregnantWeekOverview.size.images, "fruit", null, true);
        }
        else {
            rootView.findViewById(R.id.sizeContainer).setVisibility(View.GONE);
        }

        // This section shares articlesContainer with the featured article. A null articles list
        // hides the container only when there is no featuredArticle either.
        if (pregnantWeekOverview.articles!=null){
            rootView.findViewById(R.id.articlesContainer).setVisibility(View.VISIBLE);
            // The adapter receives the activity and the list. The recycler gets a vertical linear
            // layout with nested scrolling off, so it scrolls with the page instead of on its own.
            RelatedArticlesAdapter adapter = new RelatedArticlesAdapter(getActivity(),pregnantWeekOverview.articles);
            ((RecyclerView)rootView.findViewById(R.id.relatedArticlesRecycler)).setLayoutManager(new LinearLayoutManager(getContext()));
            ((RecyclerView)rootView.findViewById(R.id.relatedArticlesRecycler)).setNestedScrollingEnabled(false);
            ((RecyclerView)rootView.findViewById(R.id.relatedArticlesRecycler)).setAdapter(adapter);
        }
        else if (pregnantWeekOverview.featuredArticle == null) {
            rootView.findViewById(R.id.articlesContainer).setVisibility(View.GONE);
        }
        // The whole content block fades in at the default duration, once every section has been
        // filled or hidden.
        rootView.findViewById(R.id.everything).animate().alpha(1);

        // This listener is set whether or not size was present, and it is not gated by hasWebPage,
        // so the size image opens the web page even in builds that hide the "view more" link.
        rootView.findViewById(R.id.sizeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlide(getActivity(), WebActivity.class, "url", pregnantWeekOverview.size.url, false, true, false);
            }
        });
        rootView.findViewById(R.id.articleImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a featured article, tapping the image does nothing.
                if (pregnantWeekOverview.featuredArticle != null) {
                    Navigator.ChangeActivitySlide(getActivity(), WebActivity.class, "url", pregnantWeekOverview.featuredArticle.url, false, true, false);
                }
            }
        });
    }


    @Override
    public void OnFailure(Object object, String errorMessage) {
        // On failure, only the progress view is hidden, and the sections keep the state the layout
        // gave them.
        rootView.findViewById(R.id.giantProgress).setVisibility(View.INVISIBLE);
    }
}
