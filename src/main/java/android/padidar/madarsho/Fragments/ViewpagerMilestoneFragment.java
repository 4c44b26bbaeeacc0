/*
 * Shows a card about the next milestone after the selected pregnancy week, or after the selected
 * phase for TTC users. Introduce picks the milestone from the fixed application data; when that
 * list is missing it starts a fetch with this fragment as receiver, and the first OnSuccess calls
 * Introduce again. The calledAssign flag tells Introduce whether its scan found a later milestone,
 * so the null fallback runs only when none did. Tapping the card posts a ViewmoreEvent
 * "milestone".
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.Dtos.FixedApplicationData;
import android.padidar.madarsho.Dtos.SubDtos.PregnantMilestone;
import android.padidar.madarsho.Dtos.SubDtos.TtcMilestone;
import android.padidar.madarsho.Events.ViewmoreEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class ViewpagerMilestoneFragment extends Fragment implements IRemoteDataReceiver {

    View rootView;
    /**
     * Reset at the start of Introduce and set by Assign and AssignTtc; still false after the scan
     * means no later milestone was found.
     */
    boolean calledAssign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_viewpager_milestone, container, false);

        Introduce();

        ((IScreenTracker) getActivity().getApplication()).trackFragment("vpMilestone");

        return rootView;
    }

    /**
     * Makes only the first successful fetch rerun Introduce, so later responses do not rebuild the
     * card again.
     */
    boolean gotFixedData = false;

    public void Introduce() {
        calledAssign = false;
        if (ThisUser.getInstance().isPregnant()) {
            ArrayList<PregnantMilestone> milestones = ApplicationData.getInstance().getFixedApplicationData(getContext()).pregnantFixedContent.milestones;
            if (milestones != null) {
                // Sorted in their natural order before scanning, and the first milestone whose
                // week is above the selected week is the one shown.
                Collections.sort(milestones);
                for (PregnantMilestone m : milestones)
                    if (m.week > PageState.getInstance().selectedWeek) {
                        Assign(m);
                        break;
                    }

                if (!calledAssign)
                    Assign(null);
            }
            //fetch the fixed data first
            else {
                // The result comes back through OnSuccess, which reruns Introduce once the data
                // has arrived.
                new FixedApplicationData(getContext()).Fetch(this, false, getActivity());
            }
        } else {
            ArrayList<TtcMilestone> milestones = ApplicationData.getInstance().getFixedApplicationData(getContext()).ttcFixedContent.milestones;
            if (milestones != null) {
                // The TTC list is scanned in stored order, with no sort, and the first phase above
                // the selected phase wins.
                for (TtcMilestone m : milestones)
                    if (m.getPhaseInt() > PageState.getInstance().selectedPhase) {
                        AssignTtc(m);
                        break;
                    }

                if (!calledAssign)
                    AssignTtc(null);
            }
            //fetch the fixed data first
            else {
                new FixedApplicationData(getContext()).Fetch(this, false, getActivity());
            }
        }
    }

    /**
     * A null milestone means no later one exists, so the end-of-pregnancy header and text are
     * shown instead.
     */
    public void Assign(final PregnantMilestone milestone) {
        calledAssign = true;

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ViewmoreEvent("milestone"));
            }
        });

        String week = "بارداری شما در هفته " + String.valueOf(PageState.getInstance().selectedWeek);
        ((TextView) rootView.findViewById(R.id.viewMoreText)).setText(week);

        if (milestone != null) {
            // Counts days to the milestone: whole weeks times 7, minus the current day of the
            // week, plus one; e.g. milestone week 20, selected week 18, day 3 gives 14 - 3 + 1 =
            // 12 days.
            String weeksRemain = String.valueOf(((milestone.week - PageState.getInstance().selectedWeek) * 7) - ThisUser.getInstance().user.getDayOfWeek() + 1);
            ((TextView) rootView.findViewById(R.id.headerText)).setText(weeksRemain + " روز مانده تا " + milestone.title);
            ((FarsiTextView) rootView.findViewById(R.id.textView)).setHtmlText(milestone.text);
        } else {
            ((TextView) rootView.findViewById(R.id.headerText)).setText("پایان حاملگی");
            ((FarsiTextView) rootView.findViewById(R.id.textView)).setHtmlText(getResources().getString(R.string.end_of_pregnancy));
        }
    }

    /**
     * Sets only the click handler and the week label from selectedWeek; the header and body text
     * keep what the layout holds.
     */
    public void AssignTtc(final TtcMilestone milestone) {
        calledAssign = true;

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ViewmoreEvent("milestone"));
            }
        });

        String week = "بارداری شما در هفته " + String.valueOf(PageState.getInstance().selectedWeek);
        ((TextView) rootView.findViewById(R.id.viewMoreText)).setText(week);
    }

    @Override
    public void OnSuccess(Object response) {
        // The response can arrive after the fragment has been detached, when there is no context
        // to build views with.
        if (getContext() == null)
            return;

        if (!gotFixedData) {
            gotFixedData = true;
            Introduce();
        }
    }

    @Override
    public void OnFailure(Object response, String message) {
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

}
