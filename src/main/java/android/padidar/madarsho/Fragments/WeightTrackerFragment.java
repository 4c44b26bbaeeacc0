/*
 * Shows a pregnant user's weekly weight on a line chart against a shaded band of ideal weights,
 * plus a tip that compares this week's weight with that band. onCreateView hides the content
 * through Introduce and runs Assign 200 ms later. Assign reads the user from ThisUser, averages
 * the weights per week, and calls handleChart and then handleTexts only when the weights, height
 * or pre-pregnancy weight differ from the last drawn snapshot. handleChart fills idealsMaximum and
 * idealsMinumum, and handleTexts reads them. While the fragment is resumed, each
 * DismissedBottomSheetEvent reruns Introduce and then Assign.
 */
package android.padidar.madarsho.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.CustomComponents.MadarshoMarkerView;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.DialogFragments.PregnantEditWeightsDialogFragment;
import android.padidar.madarsho.DialogFragments.PregnantTodayInfoDialogFragment;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Events.DismissedBottomSheetEvent;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeightTrackerFragment extends Fragment {

    /**
     * Inflated layout; every view lookup in the class goes through it, so it must be set before
     * Introduce or Assign run.
     */
    View rootView;

    /**
     * Holds raw weights while Assign collects them, then one averaged weight per pregnancy week.
     */
    ArrayList<UserWeight> userWeights;

    /**
     * Copies of userWeights taken when the chart was last drawn; stays null until the first draw,
     * and Assign compares it with the new weekly averages.
     */
    ArrayList<UserWeight> prevUserWeights;

    /**
     * Lowest of the pre-pregnancy weight and every recorded weight with a positive week; the
     * chart's left axis starts one unit below it.
     */
    float minWeight;

    /**
     * Upper edge of the ideal band, one entry per week from the remote minimum week onward, so
     * index 0 is that minimum week.
     */
    ArrayList<UserWeight> idealsMaximum;

    /**
     * Lower edge of the ideal band, indexed like idealsMaximum.
     */
    ArrayList<UserWeight> idealsMinumum;

    ArrayList<Entry> entries;

    /**
     * Height shown at the last draw; -1 until then, so the first comparison in Assign differs and
     * forces a draw.
     */
    int prepregHeight = -1;

    /**
     * Pre-pregnancy weight shown at the last draw; -1 until then, like prepregHeight.
     */
    float prepregWeight = -1;


    public static WeightTrackerFragment newInstance() {
        WeightTrackerFragment fragment = new WeightTrackerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((IScreenTracker) getActivity().getApplication()).trackFragment("weightTracker");
        MyAppSeeHelper.setScreen("WeightTracker");
        rootView = inflater.inflate(R.layout.fragment_purple_weight_tracker, container, false);
        Introduce();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time the delayed task runs the fragment may be detached, and Assign would
                // then fail on getChildFragmentManager and getContext.
                if (!isAdded()) {
                    return;
                }
                Assign();
            }
        }, 200);
        return rootView;
    }

    private void Introduce() {
        // Content stays hidden until Assign finishes and makes it visible again.
        rootView.findViewById(R.id.contentRelative).setVisibility(View.INVISIBLE);


        // Recreating the lists matters on reruns from onEvent: Assign and handleChart only append,
        // so old lists would gain duplicate weeks and ideal points.
        userWeights = new ArrayList<>();
        idealsMaximum = new ArrayList<>();
        idealsMinumum = new ArrayList<>();
    }

    private void Assign() {
        rootView.findViewById(R.id.enterThisWeeksWeight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PregnantTodayInfoDialogFragment fragment = PregnantTodayInfoDialogFragment.newInstance(1);
                // Both dialog buttons share this tag, so only one of these dialogs can be open at
                // a time, and a repeated tap does not stack a second one.
                if (getChildFragmentManager().findFragmentByTag("tag1") == null) {
                    fragment.show(getChildFragmentManager(), "tag1");
                }
            }
        });


        // Without both values neither the starting point nor the ideal band can be computed, so
        // the no-data view is shown instead.
        if (ThisUser.getInstance().user.prePregnancyWeight == null || ThisUser.getInstance().user.height == null) {
            handleNoData();
            return;
        }

        rootView.findViewById(R.id.enterThisWeeksWeight).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.noDataText).setVisibility(View.GONE);

        //add first weight
        userWeights.add(new UserWeight(3, ThisUser.getInstance().user.prePregnancyWeight, ThisUser.getInstance().user.getLastPeriod()));
        // The pre-pregnancy weight was added above as the week 3 point, which also seeds the
        // minimum.
        minWeight = ThisUser.getInstance().user.prePregnancyWeight;

        //add weights
        if (ThisUser.getInstance().user.weights != null && ThisUser.getInstance().user.weights.size() > 0) {
            for (UserWeight weight : ThisUser.getInstance().user.weights) {
                // Weights with week 0 or less are dropped and count toward neither the chart nor
                // the minimum.
                if (weight.getWeek() > 0) {
                    userWeights.add(weight);
                    if (minWeight > weight.weight) {
                        minWeight = weight.weight;
                    }
                }
            }
        }

        Collections.sort(userWeights);

        // Groups weights by week; for example, two entries of 60 and 61 in week 10 become the list
        // [60, 61].
        HashMap<Integer, ArrayList<Float>> weightsByWeek = new HashMap<>();

        for (UserWeight weight : userWeights) {
            int currWeek = weight.getWeek();
            if (!weightsByWeek.containsKey(currWeek)) {
                ArrayList<Float> weekWeights = new ArrayList<>();
                weekWeights.add(weight.weight);
                weightsByWeek.put(currWeek, weekWeights);
            } else {
                weightsByWeek.get(currWeek).add(weight.weight);
            }
        }

        // The raw list is emptied and refilled with one average per week below.
        userWeights.clear();

        PersianCalendar firstDayDate = ThisUser.getInstance().user.getLastPeriod();

        // one averaged weight per week
        for (Map.Entry<Integer, ArrayList<Float>> entry : weightsByWeek.entrySet()) {
            // HashMap iteration order is unspecified, so the averaged list need not be in week
            // order; handleChart sorts the chart entries itself.
            Integer week = entry.getKey();
            ArrayList<Float> weekWeights = entry.getValue();
            float sum = 0;
            for (float weight : weekWeights) {
                sum += weight;
            }
            // Each list holds at least one weight, so the division is never by zero; [60, 61]
            // gives 60.5.
            float avg = sum / weekWeights.size();
            userWeights.add(new UserWeight(week, avg, firstDayDate));

        }

        // Because && binds tighter than ||, this reads as (snapshot exists and weights changed) or
        // height changed or pre-pregnancy weight changed. On the first run the -1 fields force a
        // redraw. If nothing changed, the chart and texts are left as they were.
        if (prevUserWeights != null && !userWeights.equals(prevUserWeights) || prepregHeight != ThisUser.getInstance().user.height || prepregWeight != ThisUser.getInstance().user.prePregnancyWeight) {
            rootView.findViewById(R.id.lineChart).setAlpha(0);
            handleChart();
            handleTexts();
        }

        // Shown even when no redraw happened, undoing the hide done by Introduce.
        rootView.findViewById(R.id.contentRelative).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.editWeights).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PregnantEditWeightsDialogFragment fragment = PregnantEditWeightsDialogFragment.newInstance();
                if (getChildFragmentManager().findFragmentByTag("tag1") == null) {
                    fragment.show(getChildFragmentManager(), "tag1");
                }
            }
        });

    }

    /**
     * Replaces the content and the weekly-entry button with the no-data message.
     */
    private void handleNoData() {
        rootView.findViewById(R.id.noDataText).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.contentRelative).setVisibility(View.GONE);
        rootView.findViewById(R.id.enterThisWeeksWeight).setVisibility(View.GONE);
    }

    private void handleTexts() {
        // Trailing ".0" is removed and '.' becomes '/', so 70.0 shows as "70" and 65.5 as "65/5".
        String lastWeight = String.valueOf(ThisUser.getInstance().user.getLastWeight());
        if (lastWeight.endsWith(".0")) {
            lastWeight = lastWeight.replace(".0", "");
        }
        ((TextView) rootView.findViewById(R.id.yourWeight)).setText(lastWeight.replace(".", "/"));
        // Records the values just shown, so Assign can detect a later change.
        prepregHeight = ThisUser.getInstance().user.height;
        ((TextView) rootView.findViewById(R.id.heightText)).setText(String.valueOf(prepregHeight));
        // "62.0" becomes "62/0", and the regex then drops the trailing "/0" to show "62".
        prepregWeight = ThisUser.getInstance().user.prePregnancyWeight;
        ((TextView) rootView.findViewById(R.id.weightBeforePregnancy)).setText(String.valueOf(prepregWeight).replace(".", "/").replaceAll("/0$", ""));
        if (userWeights.size() == 0) {
            ((FarsiTextView) rootView.findViewById(R.id.tipText)).setHtmlText(getFirstTimeTipsText());
        } else {
            // Looks for the averaged entry of the current pregnancy week.
            UserWeight thisWeight = null;
            for (UserWeight weight : userWeights) {
                if (weight.getWeek() == ThisUser.getInstance().user.getPregnancyWeek()) {
                    thisWeight = weight;
                    break;
                }
            }
            // The band is read at index week - 4, which treats index 0 as week 4. With no entry
            // for this week, or a week outside the band, the first-time tip is shown instead.
            if (thisWeight == null || thisWeight.getWeek() - 4 < 0 || thisWeight.getWeek() - 4 >= idealsMaximum.size() || thisWeight.getWeek() - 4 >= idealsMinumum.size()) {
                ((FarsiTextView) rootView.findViewById(R.id.tipText)).setHtmlText(getFirstTimeTipsText());
            } else {
                // Example with a 60 kg start: at week 13 the band is about 60.35 to 61.38, so 62
                // gives the overweight comment, 60 the underweight one, and 61 the normal one.
                if (thisWeight.weight > idealsMaximum.get(thisWeight.getWeek() - 4).weight) {
                    ((FarsiTextView) rootView.findViewById(R.id.tipText)).setHtmlText(ApplicationData.getInstance().getFixedApplicationData(getContext()).pregnantFixedContent.overweightComment);
                } else if (thisWeight.weight < idealsMinumum.get(thisWeight.getWeek() - 4).weight) {
                    ((FarsiTextView) rootView.findViewById(R.id.tipText)).setHtmlText(ApplicationData.getInstance().getFixedApplicationData(getContext()).pregnantFixedContent.underweightComment);
                } else {
                    ((FarsiTextView) rootView.findViewById(R.id.tipText)).setHtmlText(ApplicationData.getInstance().getFixedApplicationData(getContext()).pregnantFixedContent.normalComment);
                }
            }
        }
    }

    private void handleChart() {
        PersianCalendar firstDayDate = ThisUser.getInstance().user.getLastPeriod();
        // Snapshot of the weekly averages drawn now, which Assign compares against on its next
        // run.
        prevUserWeights = new ArrayList<>();
        for (UserWeight u : userWeights) {
            UserWeight uc = new UserWeight(u.getDate(), u.weight);
            prevUserWeights.add(uc);
        }
        // total gain over the weeks after week 13, lower and upper bound
        float minTotalGain = 11.5f;
        float maxTotalGain;
        // The first matching category wins; the bounds are the total gain added between week 13
        // and week 40, spread evenly over 27 weeks.
        boolean isUnderweight = ThisUser.getInstance().user.wasUnderweight();
        if (isUnderweight) {
            minTotalGain = 12.5f;
            maxTotalGain = 18f;
        } else if (ThisUser.getInstance().user.wasNormal()) {
            maxTotalGain = 16f;
        } else if (ThisUser.getInstance().user.wasOverweight()) {
            maxTotalGain = 11.5f;
            minTotalGain = 7f;
        } else {
            minTotalGain = 5f;
            maxTotalGain = 9f;
        }
        // parseInt throws NumberFormatException if either remote value is not an integer.
        int minWeek = Integer.parseInt(RemoteConfigHelper.getRemote("pregnancy_min_week"));
        int maxWeek = Integer.parseInt(RemoteConfigHelper.getRemote("pregnancy_max_week"));
        for (int i = minWeek; i <= maxWeek; i++) {
            if (i <= 13) {
                // Up to week 13 the band grows linearly from the pre-pregnancy weight at week 4,
                // by 2 kg on the upper edge and 0.5 kg on the lower edge over 13 weeks; for 60 kg
                // at week 13 that is 61.38 and 60.35.
                idealsMaximum.add(new UserWeight(i, ThisUser.getInstance().user.prePregnancyWeight + 2.0f * (i - 4) / 13, firstDayDate));
                idealsMinumum.add(new UserWeight(i, ThisUser.getInstance().user.prePregnancyWeight + (i - 4) * 0.5f / 13, firstDayDate));
            } else {
                // Index 9 is the week 13 point only when the minimum week is 4. From there the
                // chosen gain is added linearly; for a normal category at week 40 that gives 61.38
                // + 16 = 77.38 and 60.35 + 11.5 = 71.85.
                idealsMaximum.add(new UserWeight(i, idealsMaximum.get(9).weight + (i - 13) * maxTotalGain / 27, firstDayDate));
                idealsMinumum.add(new UserWeight(i, idealsMinumum.get(9).weight + (i - 13) * minTotalGain / 27, firstDayDate));
            }
        }
        LineChart lineChart = (LineChart) rootView.findViewById(R.id.lineChart);
        lineChart.setDescriptionTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));

        // clear drops the previous datasets and fitScreen resets any zoom or offset before the new
        // data is set.
        lineChart.clear();
        lineChart.fitScreen();
        lineChart.invalidate();

        lineChart.setDescription(getResources().getString(R.string.week));
        entries = new ArrayList<>();
        for (UserWeight weight : userWeights) {
            entries.add(new Entry(weight.getWeek(), weight.weight));
        }
        // The chart expects entries in ascending x order, which the HashMap-built list does not
        // guarantee.
        Collections.sort(entries, new EntryXComparator());

        LineDataSet dataSet = new LineDataSet(entries, getResources().getString(R.string.weight));
        dataSet.setColor(ContextCompat.getColor(getContext(), R.color.orange));
        dataSet.setCircleColor(ContextCompat.getColor(getContext(), R.color.orange));
        dataSet.setCircleHoleRadius(0);
        dataSet.setCircleRadius(3);
        dataSet.setValueTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));
        dataSet.setLineWidth(2f);

        // Returning an empty string hides the value label above each of the user's points.
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });

        LineData lineData = new LineData();

        ArrayList<Entry> maximumEntries = new ArrayList<>();
        for (UserWeight weight : idealsMaximum) {
            maximumEntries.add(new Entry(weight.getWeek(), weight.weight));
        }
        LineDataSet maximumDataSet = new LineDataSet(maximumEntries, "");
        maximumDataSet.setColor(Color.WHITE);
        maximumDataSet.setCircleColor(Color.TRANSPARENT);
        maximumDataSet.setValueTextColor(Color.TRANSPARENT);
        maximumDataSet.disableDashedLine();
        maximumDataSet.setLineWidth(0f);

        // The upper curve is filled with translucent green down toward the axis.
        maximumDataSet.setDrawFilled(true);
        maximumDataSet.setFillColor(ContextCompat.getColor(getContext(), R.color.pregnantGreenLight));
        maximumDataSet.setFillAlpha(55);

        lineData.addDataSet(maximumDataSet);

        ArrayList<Entry> minimumEntries = new ArrayList<>();
        for (UserWeight weight : idealsMinumum) {
            minimumEntries.add(new Entry(weight.getWeek(), weight.weight));
        }
        LineDataSet minimumDataSet = new LineDataSet(minimumEntries, "");
        minimumDataSet.setColor(ContextCompat.getColor(getContext(), R.color.white));
        minimumDataSet.setCircleColor(Color.TRANSPARENT);
        minimumDataSet.setValueTextColor(Color.TRANSPARENT);
        minimumDataSet.disableDashedLine();
        minimumDataSet.setLineWidth(0f);

        // The lower curve is filled with opaque white and added after the green one, so it paints
        // over the green below it and only the band between the curves stays tinted.
        minimumDataSet.setDrawFilled(true);
        minimumDataSet.setFillColor(Color.WHITE);
        minimumDataSet.setFillAlpha(255);

        lineData.addDataSet(minimumDataSet);
        // Added last, so the user's orange line is drawn above both band fills.
        lineData.addDataSet(dataSet);

        lineChart.setData(lineData);

        // Scrolls the view to start at week 4, where the band begins.
        lineChart.moveViewToX(4);

        lineChart.getAxisLeft().setDrawGridLines(true);

        // One unit of headroom below the lightest recorded weight keeps the lowest point off the
        // axis line.
        lineChart.getAxisLeft().setAxisMinValue(minWeight - 1);

        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setEnabled(true);

        lineChart.getAxisLeft().setAxisLineColor(Color.WHITE);

        lineChart.getAxisLeft().setGridColor(Color.parseColor("#eeeeee"));

        lineChart.getAxisLeft().setZeroLineColor(Color.parseColor("#eeeeee"));

        lineChart.getAxisLeft().setTextColor(Color.parseColor("#696969"));

        lineChart.getXAxis().setGridColor(Color.parseColor("#eeeeee"));
        lineChart.getXAxis().setAxisLineColor(Color.parseColor("#eeeeee"));
        lineChart.getXAxis().setTextColor(Color.parseColor("#696969"));

        // read the display metrics
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        lineChart.getXAxis().setTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));
        lineChart.getAxisLeft().setTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setDrawAxisLine(true);
        // Week numbers on the x axis are shown as whole numbers.
        lineChart.getXAxis().setValueFormatter(new AxisValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf((int) value);
            }
        });

        lineChart.getXAxis().setLabelCount(18);
        // The marker view appears for a tapped point, while pinch and double-tap scaling stay off.
        lineChart.setDrawMarkerViews(true);
        MadarshoMarkerView mv = new MadarshoMarkerView(getContext(), R.layout.madarsho_marker);
        lineChart.setMarkerView(mv);

        lineChart.setScaleEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.invalidate();
        // Fades the chart back in from the zero alpha that Assign set before redrawing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.lineChart).animate().alpha(1);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the register call in onResume, so events are only handled
        // while the fragment is in the foreground.
        EventBus.getDefault().unregister(this);
        FirebaseLogger.ExitedArea(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getContext(), getClass().getSimpleName());
    }

    @Subscribe()
    public void onEvent(final DismissedBottomSheetEvent event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                Introduce();
                Assign();
            }
        }, 250);
    }

    /**
     * Fixed prompt that handleTexts shows when this week's weight can't be compared with the ideal
     * band.
     */
    public String getFirstTimeTipsText() {
        return "\u0648\u0632\u0646 \u0627\u06cc\u0646 \u0647\u0641\u062a\u0647 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f!";
    }
}
