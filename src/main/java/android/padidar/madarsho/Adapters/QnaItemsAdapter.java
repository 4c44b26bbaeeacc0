/*
 * Renders one Q&A thread as a mixed list in which each item's type chooses the row: 1 is text, 2
 * is a link, 3 is an image and 4 is a video. getItemViewType passes the type to
 * onCreateViewHolder, which inflates one of three layouts; onBindViewHolder then branches on the
 * holder's class. Text rows flagged isQ are shown as questions with a label and a darker colour.
 * Links to the site's node pages open in ContentDetailActivity, and other links go to
 * IntentHelper.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.padidar.madarsho.Activities.ContentDetailActivity;
import android.padidar.madarsho.Activities.ContentVideoActivity;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.ViewModels.QnaCategoryView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class QnaItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<QnaCategoryView.QnaItem> mDataset;
    private final Activity ctx;


    public QnaItemsAdapter(Activity context, ArrayList<QnaCategoryView.QnaItem> myDataset) {
        mDataset = myDataset;
        ctx = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 1 and 2 are separate view types even though they share a layout, so RecyclerView
        // keeps their recycled holders in separate pools.
        return mDataset.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        if (viewType == 1 || viewType == 2) {
            View v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.recycler_qna_items_textorlink, parent, false);
            TextViewHolder vh = new TextViewHolder(v);
            return vh;
        } else if (viewType == 3) {
            View v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.recycler_qna_items_image, parent, false);
            ImageViewHolder vh = new ImageViewHolder(v);
            return vh;
        } else if (viewType == 4) {
            View v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.recycler_qna_items_video, parent, false);
            VideoViewHolder vh = new VideoViewHolder(v);
            return vh;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final QnaCategoryView.QnaItem item = mDataset.get(position);
        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            // isQ is checked before type, so a question item is shown as HTML text even when its
            // type is 2.
            if (item.isQ == 1) {
                textViewHolder.text.setHtmlText("سوال: " + item.data);
                textViewHolder.text.setTextColor(ContextCompat.getColor(ctx, R.color.darkPurple));
                // The listener is cleared because holders are recycled, and one reused from a link
                // row would otherwise still open the old link.
                textViewHolder.text.setOnClickListener(null);
            } else if (item.type == 1) {
                textViewHolder.text.setHtmlText(item.data);
                textViewHolder.text.setTextColor(ContextCompat.getColor(ctx, R.color.black));
                textViewHolder.text.setOnClickListener(null);
            } else if (item.type == 2) {
                // Shows a fixed label instead of the URL itself.
                textViewHolder.text.setText("لینک");
                textViewHolder.text.setTextColor(ContextCompat.getColor(ctx, R.color.blue2));

                textViewHolder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For node pages the prefix is stripped to leave the id, e.g.
                        // ".../node/123" gives contentId "123", sent with hideHome "true".
                        if (item.data.startsWith("https://www.app.example/node/"))
                        {
                            Navigator.ChangeActivitySlideMultipleArgs(ctx, ContentDetailActivity.class,
                                    new String[]{"contentId","hideHome"}, new String[]{item.data.replace("https://www.app.example/node/",""),"true"},
                                    false, true, false);
                        } else IntentHelper.openLink(ctx, item.data);

                    }
                });
            }


        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // The image URL is read from the item's data field.
            Glide.with(ctx).load(item.data).into(imageViewHolder.image);
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item's data goes unchanged as the "video" extra.
                    Navigator.ChangeActivitySlide(ctx, ContentVideoActivity.class, "video", item.data, false, false, true);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

       // inner class to hold a reference to each item of RecyclerView
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        /**
         * FarsiTextView provides the setHtmlText used when binding.
         */
        public FarsiTextView text;

        public TextViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            text = (FarsiTextView)
                    itemLayoutView.findViewById(R.id.text);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            image = (ImageView)
                    itemLayoutView.findViewById(R.id.image);
        }
    }
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public View video;

        public VideoViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            video = itemLayoutView.findViewById(R.id.video);
        }
    }
}
