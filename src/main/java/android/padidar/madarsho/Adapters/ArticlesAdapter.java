/*
 * Binds a list of Content items to article cards in a RecyclerView, each card showing an optional
 * 16:9 image, a title, an optional subheader and body text, and a play button for video items. The
 * constructor copies the given items into the adapter's own list, so later adds or removes on the
 * caller's list are not seen here. Tapping the image, the view-more row or the play button opens
 * ContentDetailActivity with the item's id and a hideHome value of "true". The mode given at
 * construction picks the accent color of the view-more row.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.padidar.madarsho.Activities.ContentDetailActivity;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.Navigator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ViewHolder> {
    /**
     * Adapter-owned list; it stays empty when the constructor gets null, so getItemCount then
     * returns 0.
     */
    private final ArrayList<Content> mDataset = new ArrayList<>();
    private final Activity ctx;
    /**
     * A value of 1 selects the green accent for the view-more text and arrow; any other value
     * selects light purple.
     */
    private final int mode;


    /**
     * Looks up the card's child views once when the holder is created, so binding does no view
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final FarsiTextView header,subheader,mainText;
        final View viewMore,progress,imageHolder;
        final ImageView imageView;
        final FarsiTextView viewMoreText;
        final ImageView viewMoreImage;
        final View playButton;

        public ViewHolder(View v) {
            super(v);

            header = (FarsiTextView)v.findViewById(R.id.articles_header_text);
            subheader = (FarsiTextView) v.findViewById(R.id.articles_subheader_text);
            mainText = (FarsiTextView)v.findViewById(R.id.dcText);
            viewMore = v.findViewById(R.id.articlesViewMoreLinear);
            progress = v.findViewById(R.id.progress);
            imageView = (ImageView)v.findViewById(R.id.articlesImage2);
            viewMoreText = (FarsiTextView) v.findViewById(R.id.viewMoreText);
            viewMoreImage = (ImageView)v.findViewById(R.id.viewMoreImage);
            playButton = v.findViewById(R.id.playButton);
            imageHolder = v.findViewById(R.id.imageHolder);
        }
    }


    public ArticlesAdapter(Activity ctx,ArrayList<Content> dataset,int mode) {
        // A null dataset leaves the adapter empty instead of failing on the loop.
        if (dataset!=null)
        {
            for (Content c:dataset)
            {
                mDataset.add(c);
            }
        }
        this.ctx = ctx;
        this.mode=mode;
    }

    @Override
    public ArticlesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_purple_articles, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Content article = mDataset.get(position);
        // Made visible on every bind because holders are recycled and may carry the state of an
        // earlier item; the same view is handed to BitmapHelper.loadImage with the image.
        holder.progress.setVisibility(View.VISIBLE);
        // The image is shown only when the list exists, is not empty, and its first entry is
        // non-null with a non-empty url; in every other case the whole image holder is hidden.
        if (article.images!=null  && article.images.size()>0 && article.images.get(0)!=null && !TextUtils.isEmpty(article.images.get(0).url))
        {
            holder.imageHolder.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            // Height is the display width less 24 dp of side space, scaled to a 16:9 ratio; with
            // displayWidth 1080 and density 3 it is (1080 - 72) / 16 * 9 = 567.
            holder.imageView.getLayoutParams().height = (int) ((DisplayManager.displayWidth(ctx) - 24 * DisplayManager.getDensity(ctx)) / 16f * 9f);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlideMultipleArgs(ctx, ContentDetailActivity.class, new String[]{"contentId", "hideHome"}, new String[]{String.valueOf(article.id),"true"}, false, true, false);
                }
            });
            BitmapHelper.loadImage(ctx, holder.imageView, article.images, "", holder.progress, true);
        }
        else
        {
            // Reset in this branch too, since a recycled holder could otherwise show the image
            // area of an earlier item for a text-only article.
            holder.imageHolder.setVisibility(View.GONE);
        }

        holder.header.setHtmlText(article.title);

        // Only null hides the subheader, so an empty string still shows the view, while the body
        // text below is hidden on both null and empty.
        if (article.subHeader != null) {
            holder.subheader.setHtmlText(article.subHeader);
            holder.subheader.setVisibility(View.VISIBLE);
        } else {
            holder.subheader.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(article.text)) {
            holder.mainText.setVisibility(View.VISIBLE);
            holder.mainText.setHtmlText(article.text);
        } else {
            holder.mainText.setVisibility(View.GONE);
        }

        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlideMultipleArgs(ctx, ContentDetailActivity.class, new String[]{"contentId", "hideHome"}, new String[]{String.valueOf(article.id),"true"}, false, true, false);
            }
        });

        // Colors are set in both branches so a recycled holder never keeps the tint of a different
        // mode.
        if (mode != 1) {
            holder.viewMoreText.setTextColor(ContextCompat.getColor(ctx, R.color.lightPurple));
            holder.viewMoreImage.setColorFilter(ContextCompat.getColor(ctx, R.color.lightPurple));
        } else {
            holder.viewMoreText.setTextColor(ContextCompat.getColor(ctx, R.color.pregnantGreenLight));
            holder.viewMoreImage.setColorFilter(ContextCompat.getColor(ctx, R.color.pregnantGreenLight));
        }

        // Hidden with INVISIBLE rather than GONE, so the button keeps its space in the layout on
        // non-video items.
        if (article.isVideo()) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlideMultipleArgs(ctx, ContentDetailActivity.class, new String[]{"contentId", "hideHome"}, new String[]{String.valueOf(article.id),"true"}, false, true, false);
                }
            });
        }
        else {
            holder.playButton.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
