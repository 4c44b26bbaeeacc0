/*
 * Turns TutorialViewModel items into cards. Each bind fills the texts, loads the picture with
 * Glide, and sets a click listener that opens ContentVideoActivity with that item's video. The
 * activity is used both as the Glide context and as the starting point for navigation.
 */
package android.padidar.madarsho.Adapters;

import android.padidar.madarsho.Activities.ContentVideoActivity;
import android.padidar.madarsho.Activities.TutorialActivity;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.ViewModels.TutorialViewModel;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Tutorial cards: picture, title and text. A tap plays the tutorial's video in
 * ContentVideoActivity, the same way a video article is played.
 */
public class TutorialAdapter extends RecyclerView.Adapter<TutorialAdapter.ViewHolder> {
    private final ArrayList<TutorialViewModel> mDataset;
    private final TutorialActivity activity;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView image;
        public final TextView title;
        public final TextView text;

        public ViewHolder(View v) {
            super(v);

            rootView = v;
            image = (ImageView) v.findViewById(R.id.tutorialImage);
            title = (TextView) v.findViewById(R.id.tutorialTitle);
            text = (TextView) v.findViewById(R.id.tutorialText);
        }
    }

    /**
     * The list holds TutorialViewModel items (TutorialActivity fills it from TutorialsDto).
     */
    @SuppressWarnings("unchecked")
    public TutorialAdapter(TutorialActivity activity, ArrayList myDataset) {
        // The raw list's elements are not checked here. An element of another type fails with
        // ClassCastException only when its row is bound.
        mDataset = (ArrayList<TutorialViewModel>) myDataset;
        this.activity = activity;
    }

    @Override
    public TutorialAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_tutorial_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TutorialViewModel tutorial = mDataset.get(position);

        holder.title.setText(tutorial.title);
        holder.text.setText(tutorial.text);
        // Glide with the activity ties the load to the activity's lifecycle. centerCrop fills the
        // image view and cuts the overflow.
        Glide.with(activity).load(tutorial.image).centerCrop().into(holder.image);

        // Rebuilt on every bind, so a recycled card opens the video of the tutorial it now shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tutorial.video travels to ContentVideoActivity under the name "video".
                Navigator.ChangeActivitySlide(activity, ContentVideoActivity.class, "video", tutorial.video, false, false, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
