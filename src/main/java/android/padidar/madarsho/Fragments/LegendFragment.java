/*
 * Shows what is recorded for one Persian-calendar day: a scrolling list of coloured legend entries
 * and a line of text giving the day's place in the user's cycle or pregnancy. newInstance packs
 * the day into arguments, onCreate rebuilds mSelectedDay from them, and onCreateView inflates the
 * layout before calling Introduce and then Assign. Every check reads the ThisUser singleton and
 * compares its dates with mSelectedDay. For a pregnant user the pregnancy milestone is not added
 * to the list; getLegends writes it straight into the milestone star and text views, so rootView
 * must exist before getLegends runs.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Adapters.LegendAdapter;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Dtos.SubDtos.PregnantMilestone;
import android.padidar.madarsho.Dtos.SubDtos.UserPrenatalCare;
import android.padidar.madarsho.Dtos.SubDtos.UserSymptom;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.ViewModels.LegendViewModel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class LegendFragment extends Fragment {

    View rootView;

    TextView stateText;
    TextView milestoneText;

    RecyclerView recyclerView;
    LegendAdapter adapter;

    /**
     * The day every legend and state check compares against; it is set in onCreate, so it is ready
     * before onCreateView builds anything.
     */
    PersianCalendar mSelectedDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedDay = new PersianCalendar();
        mSelectedDay.setPersianDate(getArguments().getInt("year"),
                getArguments().getInt("month"), getArguments().getInt("day"));
    }

    /**
     * Stores the day as three separate ints so that onCreate can rebuild it, including when the
     * framework recreates the fragment from its arguments.
     */
    public static LegendFragment newInstance(PersianCalendar day) {
        LegendFragment fragment = new LegendFragment();
        Bundle args = new Bundle();
        args.putInt("day", day.getPersianDay());
        args.putInt("month", day.getPersianMonth());
        args.putInt("year", day.getPersianYear());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_legend, container, false);
        // Introduce must run first: it assigns stateText, which Assign writes, and it calls
        // getLegends, which needs rootView for the milestone views.
        Introduce();
        Assign();

        IScreenTracker application = (IScreenTracker) getActivity().getApplication();
        application.trackFragment("legend");

        return rootView;
    }

    void Introduce() {
        milestoneText = rootView.findViewById(R.id.milestoneText);
        stateText = rootView.findViewById(R.id.stateText);
        recyclerView = rootView.findViewById(R.id.recycler);
        // Two rows that scroll horizontally. Reverse layout places the first entries at the far
        // end of that axis instead of the start.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        staggeredGridLayoutManager.setReverseLayout(true);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new LegendAdapter(getContext(),getLegends());
        recyclerView.setAdapter(adapter);
    }

    void Assign() {
        getStateText();
    }

    public ArrayList<LegendViewModel> getLegends() {
        ArrayList<LegendViewModel> legends = new ArrayList<>();

        // Period entries appear only for users who are not pregnant. Each stored period string is
        // parsed and compared in full, so a period stored twice for the same day adds two entries.
        if (!ThisUser.getInstance().isPregnant() && ThisUser.getInstance().user.periods != null) {
            for (String period : ThisUser.getInstance().user.periods) {
                if (new PersianCalendar(period).equals(mSelectedDay)) {
                    legends.add(new LegendViewModel(R.color.ttcPink, "پریود"));
                }
            }
        }

        if (ThisUser.getInstance().user.symptoms != null) {
            for (UserSymptom symptom : ThisUser.getInstance().user.symptoms) {
                // Matching depends on PersianCalendar equality inside the symptom's date list. A
                // symptom whose content lookup returns null is skipped rather than shown without a
                // title.
                if (symptom.getDates().contains(mSelectedDay)) {
                    Content c = ApplicationData.getInstance().getSymptom(getContext(), symptom.symptomId);
                    if (c != null) {
                        legends.add(new LegendViewModel(R.color.orange, c.title));
                    }
                }
            }
        }

        if (ThisUser.getInstance().user.prenatalCares != null) {
            // Prenatal cares are matched as strings, so a stored date counts only if it has
            // exactly the form that mSelectedDay.toString() produces.
            String day = mSelectedDay.toString();
            for (UserPrenatalCare prenatalCare : ThisUser.getInstance().user.prenatalCares) {
                if (prenatalCare.date.equals(day)) {
                    Content c = ApplicationData.getInstance().getPrenatal(getContext(), prenatalCare.prenatalCareId);
                    if (c != null) {
                        legends.add(new LegendViewModel(R.color.prenatalGreen, c.title));
                    }
                }
            }
        }

        if (ThisUser.getInstance().isPregnant()) {
            boolean showMilestone = false;
            // Each milestone falls week * 7 days after the last period; week 12, for example,
            // lands 84 days later. The first matching milestone sets the text and stops the loop.
            for (PregnantMilestone milestone: ApplicationData.getInstance().getFixedApplicationData(getContext()).pregnantFixedContent.milestones) {
                if (ThisUser.getInstance().user.getLastPeriod().addPersianDateToClone(Calendar.DAY_OF_YEAR, milestone.week * 7).equals(mSelectedDay)) {
                    showMilestone = true;
                    rootView.findViewById(R.id.milestoneStar).setVisibility(View.VISIBLE);
                    milestoneText.setText(milestone.title);
                    break;
                }
            }
            // Otherwise the star is hidden but milestoneText keeps whatever text the layout gave
            // it.
            if (!showMilestone) {
                rootView.findViewById(R.id.milestoneStar).setVisibility(View.INVISIBLE);
            }
        } else {
            // The ovulation entry is checked only when the user is not pregnant; the pregnant
            // branch above adds nothing to the list.
            if (ThisUser.getInstance().user.getOvulationDay().equals(mSelectedDay)) {
                legends.add(new LegendViewModel(R.color.blue2, getResources().getString(R.string.ovulationday)));
            }
        }

        return legends;
    }

    public void getStateText() {
        if (!ThisUser.getInstance().isPregnant()) {
            // Whole days by date from the last period, which is day 1. For example, 3 days after
            // it is shown as day 4.
            int day = mSelectedDay.getDifferenceInDays(ThisUser.getInstance().user.getLastPeriod()) + 1;
            // Days before the last period come out zero or negative, and days past the cycle
            // length exceed it; both leave the text empty.
            if (day <= ThisUser.getInstance().user.cycle && day > 0) {
                stateText.setText("روز " + day + " از دوره ماهانه");
            } else {
                stateText.setText("");
            }
        } else {
            // Adds two hours before truncating to whole days, so a gap a little short of a full
            // day, such as 23.5 hours, still counts as one day (25.5 hours becomes 1).
            long delta = mSelectedDay.getTimeInMillis() - ThisUser.getInstance().user.getLastPeriod().getTimeInMillis() + (1000 * 60 * 60 * 2);
            long deltaInSecond = delta / 1000;
            long deltaInMinute = deltaInSecond / 60;
            long deltaInHour = deltaInMinute / 60;
            long days = deltaInHour / 24;
            // Both week and day are one-based. A 20-day gap gives week 20 / 7 + 1 = 3 and day 20 %
            // 7 + 1 = 7.
            int remainingWeeks = (int) (days / 7) + 1;
            int remainingDays = (int) (days % 7) + 1;

            // Throws NumberFormatException if the remote value is not an integer. Week 1, or any
            // week past the limit, shows a dash.
            int maxWeek = Integer.parseInt(RemoteConfigHelper.getRemote("pregnancy_max_week"));
            if (remainingWeeks <= 1 || remainingWeeks > maxWeek) {
                stateText.setText("-");
            } else {
                stateText.setText("هفته " + (remainingWeeks) + " بارداری، روز " + remainingDays);
            }
        }
    }
}
