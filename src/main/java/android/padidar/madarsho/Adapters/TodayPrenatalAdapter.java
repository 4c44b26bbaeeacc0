/*
 * Shows prenatal-care items as toggle buttons for the date selected in PageState. A button is
 * green when ThisUser's recorded prenatal cares hold a matching id dated on or before that date,
 * and grey otherwise. Tapping logs a daily-data event, removes or adds the record through
 * ThisUser, and redraws the whole list.
 */
package android.padidar.madarsho.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.SubDtos.UserPrenatalCare;
import android.padidar.madarsho.Interfaces.IServerCommunicator;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

public class TodayPrenatalAdapter extends RecyclerView.Adapter<TodayPrenatalAdapter.ViewHolder> implements IServerCommunicator {
    private final Context ctx;
    /**
     * Holds the caller's list itself; a null list becomes an empty one.
     */
    private final ArrayList<Content> mDataset;

    public TodayPrenatalAdapter(Context context, ArrayList<Content> mData, String scrollTo) {
        if (mData == null) {
            mDataset = new ArrayList<>();
        } else {
            mDataset = mData;
        }
        // Keeps the application context, which the click handlers pass on to ThisUser.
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
        final Content prenatal = mDataset.get(position);
        boolean was = false;
        // Expects ThisUser to already hold a user; only its prenatalCares list is null-checked.
        if (ThisUser.getInstance(null).user.prenatalCares != null)
            for (UserPrenatalCare key : ThisUser.getInstance().user.prenatalCares) {
                // A record counts when its date string equals the selected date's string or its
                // time is earlier. So a care recorded on day 10 shows green when day 12 is
                // selected, and grey when day 9 is.
                if (prenatal.id == key.prenatalCareId && (key.date.equals(PageState.getInstance().getHorizontalSelectedDate().toString())
                        || (new PersianCalendar(key.date).getTimeInMillis() < PageState.getInstance().getHorizontalSelectedDate().getTimeInMillis()))) {
                    was = true;
                    break;
                }
            }
        if (was) {
            holder.button.setBackgroundResource(R.drawable.roundedgebuttonprenatalgreen);
            holder.button.setTextColor(Color.WHITE);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAppSeeHelper.enteredDailyData("medicalCareDaily");
                    // Removal is requested with the care id alone, with no date.
                    ThisUser.getInstance(null).removeFromPrenatalCares(prenatal.id, ctx);
                    // Rebinds every row, since the stored records changed.
                    TodayPrenatalAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            holder.button.setBackgroundResource(R.drawable.roundedgebuttonlightgreystroke);
            holder.button.setTextColor(Color.parseColor("#9E9E9E"));
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAppSeeHelper.enteredDailyData("medicalCareDaily");
                    // The new record takes the currently selected date, which need not be today.
                    ThisUser.getInstance(null).addToPrenatalCares(new UserPrenatalCare(PageState.getInstance().getHorizontalSelectedDate(), prenatal.id), ctx);
                    TodayPrenatalAdapter.this.notifyDataSetChanged();
                }
            });
        }

        holder.button.setText(prenatal.title);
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
