/*
 * Shows week numbers as a horizontal row of tappable circles, with -1 padding entries at both ends
 * that are drawn as empty cells. Tapping a week posts a WeekSelectedEvent on the default EventBus,
 * stores the week in the shared PageState singleton and rebinds all items. Binding reads
 * PageState.selectedWeek back to enlarge and highlight the chosen week. The user's pregnancy week,
 * read from ThisUser when the adapter is built, gets a visible today marker.
 */
package android.padidar.madarsho.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.padidar.madarsho.Events.WeekSelectedEvent;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class HorizontalWeekPickerAdapter extends RecyclerView.Adapter<HorizontalWeekPickerAdapter.ViewHolder> {
    private final ArrayList<Integer> mDataset;
    /**
     * Both fields are static and set in the constructor, so each new adapter replaces the values
     * seen by every instance.
     */
    private static int pregnantGreen;
    private static int userWeekNumber;

    public HorizontalWeekPickerAdapter(Context context, ArrayList<Integer> dataset) {
        mDataset = new ArrayList<>();
        // This integer resource sets how many -1 entries pad each end. With a value of 3 and 40
        // weeks, the list holds 46 entries, and positions 0-2 and 43-45 are padding.
        int offsetter = context.getResources().getInteger(R.integer.weeknumbers);
        for (int i = 0; i < offsetter; i++)
            mDataset.add(-1);
        mDataset.addAll(dataset);
        for (int i = 0; i < offsetter; i++)
            mDataset.add(-1);
        pregnantGreen=ContextCompat.getColor(context,R.color.pregnantGreenLight);
        // Read once, so a later change to the user's week shows only in a newly built adapter.
        userWeekNumber = ThisUser.getInstance().user.getPregnancyWeek();
    }


    @Override
    public HorizontalWeekPickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_week_layout_2, parent, false);


        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HorizontalWeekPickerAdapter.ViewHolder holder, int i) {
        final int weekNumber = mDataset.get(i);
        // Padding cells reset every view and drop the click listener, because a recycled holder
        // may still carry a real week's look and listener.
        if (weekNumber == -1) {
            holder.oval.setBackgroundResource(0);
            holder.weeknumber.setText("");
            holder.today.setVisibility(View.GONE);
            holder.root.setOnClickListener(null);

        } else {
            holder.weeknumber.setText(String.valueOf(weekNumber));

            if (weekNumber == userWeekNumber) {
                holder.today.setVisibility(View.VISIBLE);

            } else {
                holder.today.setVisibility(View.GONE);
            }

            // Each listener captures the week it was bound with. notifyDataSetChanged runs after
            // the PageState write so that every cell re-checks selection against the new value.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new WeekSelectedEvent(weekNumber, true));
                    PageState.getInstance().selectedWeek = weekNumber;
                    HorizontalWeekPickerAdapter.this.notifyDataSetChanged();
                }
            });
            // The selected week animates to 119% with an overshoot and a green highlight. Other
            // weeks are set at once to normal scale, 70% opacity and white text, which also clears
            // a highlight left on a recycled holder.
            if (weekNumber == PageState.getInstance().selectedWeek) {
                holder.root.animate().scaleX(1.19f).scaleY(1.19f).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(250);
                holder.oval.setBackgroundResource(R.drawable.ovalshapehighlightedgreen);
                holder.weeknumber.setTextColor(pregnantGreen);
                holder.root.setAlpha(1);
            } else {
                holder.oval.setBackgroundResource(R.drawable.ovalshapelightgreen);
                holder.root.setScaleX(1);
                holder.root.setScaleY(1);
                holder.root.setAlpha(.7f);
                holder.weeknumber.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the padding entries at both ends.
        return (mDataset.size());
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView weeknumber;
        public final View oval;
        public final View root;
        public final View today;

        public ViewHolder(View v) {
            super(v);


            weeknumber = (TextView) v.findViewById(R.id.weekNumber);
            oval = v.findViewById(R.id.oval);
            root = v.findViewById(R.id.root);
            today = v.findViewById(R.id.todayCircle);
        }
    }

}
