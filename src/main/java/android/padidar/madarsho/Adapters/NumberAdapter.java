/*
 * Feeds a number picker that works without a stored dataset: each position is turned back into a
 * value as position * step + start. The constructor works out the item count and moves start back
 * so that optional blank padding cells and an optional "none" cell come before the first real
 * value. onBindViewHolder marks padding positions, fills in the text and applies any margin,
 * colour and gravity. The caller can change gravity, textColor and height after construction, and
 * setting height to 0 makes the next bind measure a row.
 */
package android.padidar.madarsho.Adapters;

import android.content.Context;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.DisplayManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.ViewHolder> {
    /**
     * When not null, this is written into the text's FrameLayout params on every bind.
     */
    public Integer gravity;
    /**
     * -1 or null keeps the layout's own text colour.
     */
    public Integer textColor = -1;
    /**
     * Set to 0 to ask the next bind to measure a row and store its measured height here; null
     * skips measuring.
     */
    public Integer height;
    private final Context ctx;
    private final boolean isFloat;
    private final boolean hasNone;
    private final boolean isHorizontal;
    private int itemCount;
    private final Float step;
    private final Integer start;
    private final Integer margin;
    private final Integer howManyInvalidsBefore;
    private final Integer howManyInvalidsAfter;

    public NumberAdapter(Context ctx, int start, int end, float
            step, int howManyInvalidsBefore, int howManyInvalidsAfter, boolean hasNone, Integer gravity, Integer textColor, boolean isHorizontal, Integer margin) {


        this.ctx = ctx;
        this.margin = margin;
        this.isHorizontal = isHorizontal;
        // Any step other than exactly 1 switches the text to the fractional format.
        this.isFloat = !(step == 1);
        this.howManyInvalidsAfter = howManyInvalidsAfter;
        this.howManyInvalidsBefore = howManyInvalidsBefore;
        // Moves start back past the padding and none cells. Example: start 10, two before,
        // hasNone: the stored start is 7, positions 0 and 1 are blank, 2 is "-", and 3 gives 3*1+7
        // = 10.
        this.start = start - howManyInvalidsBefore - (hasNone ? 1 : 0);
        this.step = step;
        this.gravity = gravity;
        this.textColor = textColor;
        this.hasNone = hasNone;
        // Uses the constructor's start, not the shifted field, and the cast truncates, so end is
        // left out. Example: 10 to 20 with step 1 gives 10 values (10..19); with 2 before, 1 after
        // and none the total is 14.
        this.itemCount = (int) ((end - start) / step) + howManyInvalidsAfter + howManyInvalidsBefore;
        this.itemCount += hasNone ? 1 : 0;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public NumberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View v;
        if (isHorizontal)
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_integer, parent, false);
        else
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_integer_horizontal, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // -1 marks a padding cell; the text step below prints a space for it.
        Float newP = -1f;
        Float newPos = (position*this.step) + this.start;
        // Only counts of 1 or 2 are recognised; they blank the first one or two positions.
        if (this.howManyInvalidsBefore == 2) {
            if (position == 0 || position == 1)
                newPos = newP;
        } else {
            if (this.howManyInvalidsBefore == 1 && position == 0)
                newPos = newP;
        }

        // The tail is checked the same way, counting back from getItemCount.
        if (this.howManyInvalidsAfter == 2) {
            if (position == (getItemCount() - 1) || position == (getItemCount() - 2))
                newPos = newP;
        } else {
            if (this.howManyInvalidsAfter == 1 && position == (getItemCount() - 1))
                newPos = newP;
        }

        // Measures with unspecified specs (0, 0) so the row takes its natural height.
        if (height != null && height == 0) {
            //re-calculate item heights
            holder.root.measure(0, 0);
            height = holder.root.getMeasuredHeight();
        }

        // The margin is in dp and is converted to pixels with the screen density, e.g. 4 at
        // density 2 gives 8 px. Horizontal rows get left and right margins, vertical rows top and
        // bottom.
        if (margin != null)
            if (isHorizontal) {
                ((FrameLayout.LayoutParams) holder.textView
                        .getLayoutParams()).leftMargin = (int) (margin * DisplayManager.getDensity(ctx));
                ((FrameLayout.LayoutParams) holder.textView
                        .getLayoutParams()).rightMargin = (int) (margin * DisplayManager.getDensity(ctx));
            } else {
                ((FrameLayout.LayoutParams) holder.textView
                        .getLayoutParams()).bottomMargin = (int) (margin * DisplayManager.getDensity(ctx));
                ((FrameLayout.LayoutParams) holder.textView
                        .getLayoutParams()).topMargin = (int) (margin * DisplayManager.getDensity(ctx));
            }

        // For fractional steps the point becomes '/' and a trailing '/0' is dropped, so 2.5 shows
        // as "2/5" and 3.0 as "3".
        if (textColor != null && textColor != -1)
            holder.textView.setTextColor(textColor);
        // The "none" cell comes right after the padding cells before.
        if (hasNone && position == howManyInvalidsBefore) //none
            holder.textView.setText("-");
        else if (newPos==-1)
            holder.textView.setText(" ");
        else //digit
            if (isFloat)
                holder.textView.setText(String.valueOf(newPos).replace(".", "/").replace("/0", ""));
            else
                holder.textView.setText(String.valueOf(newPos.intValue()));


        if (gravity != null)
            ((FrameLayout.LayoutParams) holder.textView
                    .getLayoutParams()).gravity = gravity;

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Fixed at construction; the public fields never change it.
        return this.itemCount;
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final View root;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            // root is the view measured when height is 0.
            root = itemLayoutView.findViewById(R.id.root);
            textView = (TextView) itemLayoutView.findViewById(R.id.textView);


        }

    }
}
