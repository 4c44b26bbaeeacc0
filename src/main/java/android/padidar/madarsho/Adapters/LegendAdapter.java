/*
 * Binds each legend entry to a row. The colour resource is resolved to a colour on every bind and
 * painted as a round dot.
 */
package android.padidar.madarsho.Adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.padidar.madarsho.R;
import android.padidar.madarsho.ViewModels.LegendViewModel;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Legend entries of a calendar day: a dot in the entry's colour and its title.
 */
public class LegendAdapter extends RecyclerView.Adapter<LegendAdapter.ViewHolder> {
    /**
     * The caller's list itself is stored, so changes to it appear after the adapter is notified.
     */
    private final ArrayList<LegendViewModel> mDataset;
    private final Context ctx;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View colorDot;
        public final TextView title;

        public ViewHolder(View v) {
            super(v);

            colorDot = v.findViewById(R.id.legendColor);
            title = (TextView) v.findViewById(R.id.legendTitle);
        }
    }

    public LegendAdapter(Context ctx, ArrayList<LegendViewModel> myDataset) {
        mDataset = myDataset;
        this.ctx = ctx;
    }

    @Override
    public LegendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_legend_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LegendViewModel legend = mDataset.get(position);

        // color is a colour resource id, e.g. R.color.ttcPink for a period day.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // legend.color must be a colour resource id, because it is resolved here rather than used
        // as a raw colour.
        dot.setColor(ContextCompat.getColor(ctx, legend.color));
        holder.colorDot.setBackground(dot);
        holder.title.setText(legend.title);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
