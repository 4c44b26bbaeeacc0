/*
 * Lists the questions in one Q&A category, showing the text of each Qna's question item. Tapping a
 * row serializes that Qna's items list to JSON with Gson and opens QnaItemActivity, where the full
 * thread is shown. The adapter reads the caller's list directly and keeps no state beyond it.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.padidar.madarsho.Activities.QnaItemActivity;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.ViewModels.QnaCategoryView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class QnasAdapter extends RecyclerView.Adapter<QnasAdapter.ViewHolder> {
    private final ArrayList<QnaCategoryView.Qna> mDataset;
    private final Activity ctx;


    public QnasAdapter(Activity context, ArrayList<QnaCategoryView.Qna> myDataset) {
        mDataset = myDataset;
        ctx = context;
    }

    @Override
    public QnasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_qna_items, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final QnaCategoryView.Qna item = mDataset.get(position);
        // The row text is the data field of whatever getQuestion returns for this Qna.
        holder.questionText.setText(item.getQuestion().data);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the items list goes to the next screen, as one JSON string under "items".
                Navigator.ChangeActivitySlide(ctx, QnaItemActivity.class,
                        "items", new Gson().toJson((item.items)), false, true, false);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the caller's list directly, so the count follows any changes made to it.
        return mDataset.size();
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView questionText;
        public View rootView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // root is the tap target for the whole row.
            rootView = itemLayoutView.findViewById(R.id.root);
            questionText = (TextView)
                    itemLayoutView.findViewById(R.id.questionText);
        }
    }
}
