/*
 * Shows related-article cards: the title, a play badge for videos, and either the article image
 * or, when no image can be resolved, a coloured tile showing the title's first letter. The
 * constructor copies the given list into its own, so later changes to the caller's list are not
 * reflected here. Tapping a card opens ContentDetailActivity with the article id and hideHome set
 * to "true".
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.padidar.madarsho.Activities.ContentDetailActivity;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.ColorHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class RelatedArticlesAdapter extends RecyclerView.Adapter<RelatedArticlesAdapter.ViewHolder> {
    private final ArrayList<Content> mDataset = new ArrayList<>();
    final Random rnd;
    private final Activity ctx;



    public RelatedArticlesAdapter(Activity context, ArrayList<Content> list) {
        // A null list leaves the adapter empty instead of failing.
        if (list != null)
            for (Content item : list) {
                mDataset.add(item);
            }
        ctx = context;
        rnd = new Random();
    }

    @Override
    public RelatedArticlesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        // create a new view
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.week_overview_related_article, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Content relatedArticle = mDataset.get(position);
        holder.textView.setText(relatedArticle.title);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.ChangeActivitySlideMultipleArgs(ctx, ContentDetailActivity.class,
                        new String[]{"contentId","hideHome"}, new String[]{String.valueOf(relatedArticle.id),"true"},
                        false, true, false);
            }
        });
        // INVISIBLE rather than GONE keeps the badge's space, so cards line up whether or not they
        // are videos.
        if (relatedArticle.isVideo())
            holder.playButton.setVisibility(View.VISIBLE);
        else
            holder.playButton.setVisibility(View.INVISIBLE);

        // Falls back to the letter tile when images is null or getActualImage resolves to an empty
        // string.
        if (relatedArticle.images == null || TextUtils.isEmpty(BitmapHelper.getActualImage(ctx, relatedArticle.images, null))) {
            holder.centerTextView.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.INVISIBLE);
            // E.g. the title "Sleep" shows "S"; an empty or null title shows nothing.
            if (!TextUtils.isEmpty(relatedArticle.title))
                holder.centerTextView.setText(String.valueOf(relatedArticle.title.charAt(0)));
            else
                holder.centerTextView.setText("");
            // The tile background is ColorHelper's "300" shade.
            holder.imageContainer.setBackgroundColor(ColorHelper.getMatColor(ctx, "300"));
        } else {
            // 0 is a fully transparent colour, which clears the tile background a recycled holder
            // may still carry.
            holder.imageContainer.setBackgroundColor(0);
            holder.centerTextView.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            // BitmapHelper picks and loads the image from the same images data checked above.
            BitmapHelper.loadImage(ctx, holder.image, relatedArticle.images, null, null, false);
        }
    }



    @Override
    public int getItemCount() {
        // Counts the internal copy, not the caller's list.
        return mDataset.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView, centerTextView;

        public final ImageView image;
        public final View imageContainer, root, playButton;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // The views are looked up once per row by their related-article ids.
            root = itemLayoutView.findViewById(R.id.relatedArticleRoot);
            image = (ImageView)
                    itemLayoutView.findViewById(R.id.relatedArticleImage);
            textView = (TextView) itemLayoutView.findViewById(R.id.relatedArticleHeader);
            centerTextView = (TextView) itemLayoutView.findViewById(R.id.centerTextView);
            imageContainer = itemLayoutView.findViewById(R.id.imageContainer);
            playButton = itemLayoutView.findViewById(R.id.playButton);


        }
    }
}
