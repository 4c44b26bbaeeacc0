/*
 * Shows search-history terms as chips in a RecyclerView. Tapping a chip writes its term into the
 * given EditText and fires the GO editor action on it, so whatever editor-action listener that
 * field has runs as if the user pressed GO. Tapping a chip's close view removes the term from
 * LocalSearchHistory and from the list, then redraws all chips. The adapter keeps the caller's
 * list object itself, so removals show up in the caller's list as well.
 */
package android.padidar.madarsho.Adapters;

import android.content.Context;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.LocalSearchHistory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class ChipsAdapter extends RecyclerView.Adapter<ChipsAdapter.ViewHolder> {
    private final ArrayList<String> mDataset;
    private final Context ctx;
    private final EditText mEditText;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView term;
        public View close;

        public ViewHolder(View v) {
            super(v);

            term = (TextView) v.findViewById(R.id.term);
            close = v.findViewById(R.id.close);
        }
    }


    public ChipsAdapter(Context ctx, ArrayList<String> myDataset, EditText mEditText) {
        mDataset = myDataset;
        this.ctx = ctx;
        this.mEditText = mEditText;
    }

    @Override
    public ChipsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_purple_chips_items, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String term = mDataset.get(position);

        holder.term.setText(term);

        holder.term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null EditText, tapping a term does nothing.
                if (mEditText != null) {
                    mEditText.setText(term);
                    mEditText.onEditorAction(EditorInfo.IME_ACTION_GO);
                    // The cursor is hidden after the action so the field does not look like it is
                    // still being edited.
                    mEditText.setCursorVisible(false);
                }
            }
        });

        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalSearchHistory.removeTerm(ctx, term);
                // position is the index captured at bind time; notifyDataSetChanged rebinds every
                // row, so each close listener gets its new index after the shift.
                mDataset.remove(position);
                notifyDataSetChanged();
            }
        });

    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
