/*
 * Shows symptom buttons for the date selected in PageState and lets the user toggle them only when
 * that date is today. The list starts with symptoms the user checked on the selected date that are
 * missing from the given list, looked up through ApplicationData, followed by every given symptom.
 * Each bind rechecks ThisUser's symptoms to choose the orange or grey style. A tap on today's date
 * records the change through addRemoveUserSymptom and redraws; on any other date it logs a failure
 * event and wobbles the button.
 */
package android.padidar.madarsho.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.SubDtos.UserSymptom;
import android.padidar.madarsho.Interfaces.IServerCommunicator;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.TodayHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

public class TodaySymptomsAdapter extends RecyclerView.Adapter<TodaySymptomsAdapter.ViewHolder> implements IServerCommunicator {
    private final ArrayList<Content> mDataset = new ArrayList<>();
    private final Context ctx;

    public TodaySymptomsAdapter(Context context, ArrayList<Content> symptoms) {
        // With no user or no symptom records, only the given symptoms are listed.
        if (ThisUser.getInstance(context).user == null || ThisUser.getInstance().user.symptoms == null) {
        } else {
            for (UserSymptom u : ThisUser.getInstance(context).user.symptoms) {
                // Records not checked on the selected date are skipped.
                if (!u.isThisChecked(PageState.getInstance().getHorizontalSelectedDate()))
                    continue;
                boolean got = false;
                // A checked symptom that is already in the given list is not added here; the loop
                // below adds it, so it is not listed twice.
                for (Content s : symptoms) {
                    if (u.symptomId == s.id) {
                        got = true;
                        break;
                    }
                }
                if (!got) {
                    // Extra checked symptoms come first, in the order of the user's records.
                    // Example: given [S1, S2] and a record for S5 checked that day, the list is
                    // [S5, S1, S2].
                    mDataset.add(ApplicationData.getInstance().getSymptom(context, u.symptomId));
                }
            }
        }
        // symptoms must be non-null, since it is iterated without a check.
        for (Content a : symptoms)
            mDataset.add(a);
        // The application context is kept for the ThisUser calls in the click handlers.
        ctx = context.getApplicationContext();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final Button button;

        public ViewHolder(View v) {
            super(v);

            button = (Button) v.findViewById(R.id.button);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_today_symptoms, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Content symptom = mDataset.get(position);

        boolean was = false;

        if (ThisUser.getInstance().user != null && ThisUser.getInstance().user.symptoms != null)
            for (UserSymptom key : ThisUser.getInstance().user.symptoms) {
                // A match needs both the symptom id and a check on the selected date.
                if (key.symptomId == symptom.id && key.isThisChecked(PageState.getInstance().getHorizontalSelectedDate())) {
                    was = true;
                    break;
                }
            }

        if (was) {
            holder.button.setBackgroundResource(R.drawable.roundedgebuttonorange);
            holder.button.setTextColor(Color.WHITE);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edits are only accepted when the selected date equals today's date as given
                    // by TodayHelper.
                    if (PageState.getInstance().getHorizontalSelectedDate().equals(TodayHelper.getToday())) {
                        MyAppSeeHelper.enteredDailyData("symptomsDailySuccess");
                        // From the checked state the new UserSymptom gets false; the unchecked
                        // branch below passes true.
                        ThisUser.getInstance().addRemoveUserSymptom(ctx, new UserSymptom(PageState.getInstance().getHorizontalSelectedDate(), symptom, false));
                        TodaySymptomsAdapter.this.notifyDataSetChanged();
                    } else {
                        MyAppSeeHelper.enteredDailyData("symptomsDailyFailure");
                        // Other dates leave the data unchanged and only shake the button as
                        // feedback.
                        YoYo.with(Techniques.Wobble).playOn(holder.button);
                    }
                }
            });
        } else {
            holder.button.setBackgroundResource(R.drawable.roundedgebuttonlightgreystroke);
            holder.button.setTextColor(Color.parseColor("#9E9E9E"));
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PageState.getInstance().getHorizontalSelectedDate().equals(TodayHelper.getToday())) {
                        MyAppSeeHelper.enteredDailyData("symptomsDailySuccess");
                        ThisUser.getInstance().addRemoveUserSymptom(ctx, new UserSymptom(PageState.getInstance().getHorizontalSelectedDate(), symptom, true));
                        TodaySymptomsAdapter.this.notifyDataSetChanged();
                    } else {
                        MyAppSeeHelper.enteredDailyData("symptomsDailyFailure");
                        YoYo.with(Techniques.Wobble).playOn(holder.button);
                    }
                }
            });
        }
        holder.button.setText(symptom.title);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void OnSuccess() {

    }

    @Override
    public void OnError(String errorMessage) {

    }
}
