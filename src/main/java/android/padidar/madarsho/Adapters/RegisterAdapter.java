/*
 * Shows a list of plain strings, one slogan per row, with each bind setting the row's text to its
 * position's string.
 */
package android.padidar.madarsho.Adapters;

import android.content.Context;
import android.padidar.madarsho.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Slogans of the register prompt, one per page-wide row of a horizontal list.
 */
public class RegisterAdapter extends RecyclerView.Adapter<RegisterAdapter.ViewHolder> {
    /**
     * The caller's list is stored by reference, so its order is the display order.
     */
    private final ArrayList<String> mDataset;
    private final Context ctx;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView sloganText;

        public ViewHolder(View v) {
            super(v);

            sloganText = (TextView) v.findViewById(R.id.sloganText);
        }
    }

    public RegisterAdapter(Context ctx, ArrayList<String> myDataset) {
        mDataset = myDataset;
        this.ctx = ctx;
    }

    @Override
    public RegisterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_register_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 is the first string of the list.
        holder.sloganText.setText(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
