/*
 * Shows a list of symptoms under a header row, with the chosen symptom placed first after the
 * header and the others following in their given order. Position 0 has view type 0 and inflates
 * the header layout, which binds nothing; every other position uses the symptom layout with a
 * title, optional HTML text and an optional web link that opens WebActivity.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.padidar.madarsho.Activities.WebActivity;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class ExpandedSymptomsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index 0 is taken by the header row, so symptoms start at index 1 and list indexes match
     * adapter positions.
     */
    private final ArrayList<Content> mDataset = new ArrayList<>();
    private final Activity ctx;


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title2,text;
        public final View viewMore;

        public ViewHolder(View v) {
            super(v);

            title2 = (TextView) v.findViewById(R.id.title2);
            text = (TextView) v.findViewById(R.id.expandedSymptomsTextView);
            viewMore = v.findViewById(R.id.viewMore);
        }
    }


    /**
     * symptoms must not be null, as it is iterated directly. The first pass adds only the first
     * entry whose id equals symptomId; the second adds all others. Ids [5, 7, 9] with symptomId 7
     * give [header, 7, 5, 9]; with no match the order stays [header, 5, 7, 9].
     */
    public ExpandedSymptomsAdapter(Activity ctx, ArrayList<Content> symptoms, long symptomId) {
        // placeholder item for the header row
        mDataset.add(new Content());

        for (Content symptomd : symptoms) {
            if (symptomd.id == symptomId) {
                mDataset.add(symptomd);
                break;
            }
        }
        for (Content symptomd : symptoms) {
            if (symptomd.id != symptomId)
            {
                mDataset.add(symptomd);
            }
        }
        this.ctx = ctx;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // View type 0 comes only from position 0, so exactly one header is inflated per header
        // position.
        if (viewType==0)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_expanded_symptoms_header, parent, false);
            RecyclerView.ViewHolder vh = new HeaderViewHolder(v);
            return vh;
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_expanded_symptoms, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
       // Header holders fail this check and get no binding.
       if (holder instanceof ViewHolder)
       {
           final Content symptom = mDataset.get(position);
           ViewHolder holder1 = (ViewHolder)holder;

           // The link is hidden when the url is empty or the build has no web page; visibility is
           // set in every branch because holders are recycled.
           if (TextUtils.isEmpty(symptom.url)) {
               holder1.viewMore.setVisibility(View.GONE);
           }
           else if (!MyBuildManager.hasWebPage())
           {
               holder1.viewMore.setVisibility(View.GONE);
           }
           else {
               holder1.viewMore.setVisibility(View.VISIBLE);
               holder1.viewMore.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Navigator.ChangeActivitySlide(ctx,WebActivity.class,"url",symptom.url,false,true,false);
                   }
               });
           }

           holder1.title2.setText(symptom.title);
           // Empty text hides the view; otherwise it is shown again, since a recycled holder may
           // have hidden it.
           if (TextUtils.isEmpty(symptom.text)) {
               holder1.text.setVisibility(View.GONE);
           }
           else
           {
               holder1.text.setVisibility(View.VISIBLE);
               holder1.text.setText(Html.fromHtml(symptom.text));
           }
       }
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, matching the entry the constructor adds first.
        if (position==0)
            return 0;
        return 1;
    }
}
