/*
 * Lists a user's weight entries newest first, each row showing a Persian calendar date, the weight
 * and either a BMI value or a week number, with a checkbox. Each checkbox change is stored in a
 * per-weight map, mirrored into PageState's selected weights and announced with a
 * UserWeightCheckboxChanged event on the default EventBus. The constructor sorts the caller's list
 * in place, so the caller sees the new order too. Rows never toggled take the checked state given
 * at construction.
 */
package android.padidar.madarsho.Adapters;

import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Events.UserWeightCheckboxChanged;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Utility.NumberHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class EditWeightsAdapter extends RecyclerView.Adapter<EditWeightsAdapter.ViewHolder> {
    private final ArrayList<UserWeight> mDataset;
    /**
     * "ttc" puts the weight in the week column and BMI in the weight column; any other value shows
     * weight and week. It must not be null, since binding calls mode.equals on it.
     */
    final String mode;
    /**
     * Initial checked state applied to a row on its first bind.
     */
    boolean isChecked;
    /**
     * Checked state of each weight as last set, so a rebound row keeps it.
     */
    private final HashMap<UserWeight, Boolean> checkedStates = new HashMap<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView weightText,weekText,dateText;
        public final CheckBox checkbox;

        public ViewHolder(View v) {
            super(v);

            weightText = (TextView) v.findViewById(R.id.weightText);
            weekText = (TextView) v.findViewById(R.id.weekText);
            dateText = (TextView) v.findViewById(R.id.dateText);
            checkbox = (CheckBox) v.findViewById(R.id.checkbox);
        }
    }


    public EditWeightsAdapter(ArrayList<UserWeight> myDataset,String mode,boolean isChecked) {
        mDataset = myDataset;
        // newest date first
        Collections.sort(mDataset, new Comparator<UserWeight>() {
            @Override
            public int compare(UserWeight o1, UserWeight o2) {
                // Dashes are stripped and the rest is read as one number, so later dates give
                // larger numbers and subtracting o1 from o2 puts them first; any other non-digit
                // character makes parseLong throw.
                return (int) (Long.parseLong(o2.date.replace("-","")) - Long.parseLong(o1.date.replace("-","")));
            }
        });
        this.mode=mode;
        this.isChecked = isChecked;
    }

    @Override
    public EditWeightsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_edit_weights, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final UserWeight userWeight = mDataset.get(position);

        // Set before setChecked below, replacing the listener of the holder's earlier item, so a
        // state change made during binding is recorded for this weight and not for the previous
        // one.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.put(userWeight, isChecked);
                // Removed first, so a rebind that checks the box again does not add the weight twice.
                PageState.getInstance().removeFromSelectedUserWeights(userWeight);
                if (isChecked)
                    PageState.getInstance().addToSelectedUserWeights(userWeight);
                EventBus.getDefault().post(new UserWeightCheckboxChanged());
            }
        });
        holder.dateText.setText(userWeight.getDate().getPersianDay()+" "+userWeight.getDate().getPersianMonthName()+" "+userWeight.getDate().getPersianYear());

        if (mode.equals("ttc")) {
            // Both a decimal comma and point become "/", and a trailing "/0" is dropped: 62.0
            // shows as 62 and 62.5 as 62/5.
            holder.weekText.setText(String.valueOf(userWeight.weight).replace(",", "/").replace(".", "/").replaceAll("/0$", ""));
            holder.weightText.setText(String.valueOf(userWeight.getBmi(2)));
        }
            else {
            holder.weightText.setText(String.valueOf(userWeight.weight).replace(",", "/").replace(".", "/").replaceAll("/0$", ""));
            int g = userWeight.getWeek();

            // A week of zero or below shows a dash instead of a number.
            if (g > 0) {
                holder.weekText.setText(NumberHelper.getFarsiNumberString(g));
            } else {
                holder.weekText.setText("-");
            }
        }

        Boolean saved = checkedStates.get(userWeight);
        // Applied after the listener is set, so when the recycled box's state differs, this call
        // fires the listener and posts the event again.
        holder.checkbox.setChecked(saved != null ? saved : this.isChecked);
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
