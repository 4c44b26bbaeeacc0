/*
 * Shows the user's feedback messages in a RecyclerView, one row per FeedbackDto: the question, the
 * answer when there is one, and a sponsor logo, text and link. The adapter keeps the list
 * reference it is given rather than a copy, so the caller and the adapter share one list. Tapping
 * close sends a remove request for that item and then drops the row locally at once, without
 * waiting for the server's reply. Tapping the sponsor area opens the sponsor link through
 * IntentHelper.
 */
package android.padidar.madarsho.Adapters;

import android.content.Context;
import android.padidar.madarsho.Dtos.FeedbackDto;
import android.padidar.madarsho.Dtos.Feedbacks;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.TokenHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {
    /**
     * Shared with the caller; the close handler removes entries from it directly, so the caller's
     * list shrinks too.
     */
    private final ArrayList<FeedbackDto> mDataset;
    private final Context ctx;

    public MessagesAdapter(Context context, ArrayList<FeedbackDto> myDataset) {
        mDataset = myDataset;
        ctx = context;
    }

    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // create a new view
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_message, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final FeedbackDto item = mDataset.get(position);
        holder.question.setText(item.text);
        // TextUtils.isEmpty treats both null and "" as no answer. The VISIBLE branch matters
        // because holders are recycled, and a holder hidden for an earlier row would otherwise
        // stay hidden.
        if (TextUtils.isEmpty(item.answer))
            holder.answer.setVisibility(View.GONE);
        else {
            holder.answer.setVisibility(View.VISIBLE);
            // A fixed label goes in front of the answer text.
            holder.answer.setText("پاسخ مادرشو : " + item.answer);
        }
        holder.question.setText(item.text);
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the item's Id together with the Firebase token. Both callbacks are empty,
                // so success and failure leave the list as it already is after the local removal
                // below.
                NetworkManager.with(ctx).contentClient()
                        .removeFeedback(item.Id,
                                TokenHelper.getFirebaseToken())
                        .enqueue(new Callback<Feedbacks>() {
                            @Override
                            public void onResponse(Call<Feedbacks> call,
                                                   Response<Feedbacks> response) {
                            }

                            @Override
                            public void onFailure(Call<Feedbacks> call,
                                                  Throwable t) {
                            }
                        });
                // The removed index is the position captured when the row was bound.
                // notifyDataSetChanged rebinds every row, so each listener is rebuilt with its new
                // position.
                mDataset.remove(position);
                notifyDataSetChanged();
            }
        });
        // Glide fetches the logo off the main thread and shrinks it to fit the view, keeping its
        // aspect ratio.
        Glide.with(ctx).load(item.sponsor_logo).into(holder.sponsor_logo);
        holder.sponsor_text.setText(item.sponsor_text);


        // The whole sponsor_link layout is the tap target, not just the text.
        holder.sponsor_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.openLink(ctx, item.sponsor_link);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Tracks the shared list, so the count drops by one after each close tap.
        return mDataset.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView question, answer, sponsor_text;
        public View close;
        public LinearLayout sponsor_link;
        public ImageView sponsor_logo;

        /**
         * Views are looked up once per inflated row and reused on every rebind.
         */
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            close = itemLayoutView.findViewById(R.id.close);
            question = itemLayoutView.findViewById(R.id.question);
            answer = itemLayoutView.findViewById(R.id.answer);
            sponsor_link = itemLayoutView.findViewById(R.id.sponsor_link);
            sponsor_logo = itemLayoutView.findViewById(R.id.sponsor_logo);
            sponsor_text = itemLayoutView.findViewById(R.id.sponsor_text);
        }
    }
}
