/*
 * Shows a list of strings four times in a row in a horizontal RecyclerView, so every adapter
 * position is mapped back into the list with a modulo. A caller reports a position through select.
 * select stores it as a list index and posts a MonthSelectedEvent or DaySelectedEvent on the
 * default EventBus when the string at that index matches certain fixed values. It then rebinds
 * every item, so onBindViewHolder can enlarge the selected string and shrink the rest.
 */
package android.padidar.madarsho.Adapters;

import android.content.Context;
import android.padidar.madarsho.Events.DaySelectedEvent;
import android.padidar.madarsho.Events.MonthSelectedEvent;
import android.padidar.madarsho.R;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class HorizontalTextAdapter extends RecyclerView.Adapter<HorizontalTextAdapter.ViewHolder>{
    private final ArrayList<String> mDataset;
    private final int textColor;
    /**
     * Index into mDataset, not an adapter position. It starts at -1 so that nothing is highlighted
     * until select is called.
     */
    private int selectedPosition;

    public HorizontalTextAdapter(Context context, ArrayList<String> dataset, int textSize, int textColor) {
        mDataset=dataset;
        // textColor arrives as a color resource id and is resolved here, once, into a color value.
        // The dataset list is kept by reference.
        this.textColor= ContextCompat.getColor(context,textColor);
        selectedPosition=-1;
    }


    @Override
    public HorizontalTextAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_horizontal_strings_items, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HorizontalTextAdapter.ViewHolder holder, int i) {
        // Positions wrap over the four copies: with 12 strings, position 14 shows string 2.
        final String mItem = mDataset.get(i%mDataset.size());
        holder.textView.setTextColor(textColor);
        holder.textView.setText(mItem);
        // The selected string animates to full size and opacity, and the others shrink to 60%. All
        // four copies of the selected string are highlighted.
        if(i%mDataset.size()==selectedPosition){
            holder.textView.animate().scaleX(1).scaleY(1).alpha(1).setDuration(170);

        }
        else {

            holder.textView.animate().scaleX(.6f).scaleY(.6f).alpha(.6f).setDuration(120);
        }


    }



    @Override
    public int getItemCount() {
        // An empty list gives zero items, so onBindViewHolder never reaches the modulo with a zero
        // divisor.
        return (mDataset.size()*4);
    }

    public String getItemAt(int position) {
        return mDataset.get(position % mDataset.size());
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View root;
        public final TextView textView;
        public ViewHolder(View v) {
            super(v);
            root=v.findViewById(R.id.root);
            textView=(TextView)v.findViewById(R.id.textView);
        }
    }

    /**
     * position is treated as one past the selected item, except that 0 stays 0. With 12 strings,
     * 14 becomes 13, and 13 % 12 = 1. A string from the first fixed group posts a
     * MonthSelectedEvent with 30, one from the second group posts 31, and "31" posts a
     * DaySelectedEvent with 31. Any other string posts nothing before the rebind.
     */
    public void select(int position) {
        selectedPosition= position==0? position : position-1;
        selectedPosition%=mDataset.size();
        if(mDataset.get(selectedPosition).equals("\u0645\u0647\u0631")||mDataset.get(selectedPosition).equals("\u0622\u0628\u0627\u0646")||mDataset.get(selectedPosition).equals("\u0622\u0630\u0631")||mDataset.get(selectedPosition).equals("\u062f\u06cc")||mDataset.get(selectedPosition).equals("\u0628\u0647\u0645\u0646")||mDataset.get(selectedPosition).equals("\u0627\u0633\u0641\u0646\u062f"))
            EventBus.getDefault().post(new MonthSelectedEvent(30));
        else if(mDataset.get(selectedPosition).equals("\u0641\u0631\u0648\u0631\u062f\u06cc\u0646")||mDataset.get(selectedPosition).equals("\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a")||mDataset.get(selectedPosition).equals("\u062e\u0631\u062f\u0627\u062f")||mDataset.get(selectedPosition).equals("\u062a\u06cc\u0631")||mDataset.get(selectedPosition).equals("\u0645\u0631\u062f\u0627\u062f")||mDataset.get(selectedPosition).equals("\u0634\u0647\u0631\u06cc\u0648\u0631"))
            EventBus.getDefault().post(new MonthSelectedEvent(31));
        else if(mDataset.get(selectedPosition).equals("31"))
            EventBus.getDefault().post(new DaySelectedEvent(31));
        mDataset.get(0).concat("");
        this.notifyDataSetChanged();
    }
}
