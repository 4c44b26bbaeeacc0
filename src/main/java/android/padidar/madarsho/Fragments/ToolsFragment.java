/*
 * Shows the user's BMI, last weight and height with a BMI tip, moves a triangle marker along a BMI
 * scale, and draws a line chart of recorded weights, with buttons that open dialogs for entering
 * or editing weights. onCreateView inflates the layout and runs Assign 500 ms later; Assign fills
 * the texts, places the triangle and calls handleChart, which builds the chart or falls back to
 * handleNoData. Every value is read from the ThisUser singleton on each call, so rerunning Assign
 * refreshes the whole screen. While resumed the fragment listens on EventBus, and each
 * DismissedBottomSheetEvent reruns Assign after 300 ms if the fragment is still attached.
 */
package android.padidar.madarsho.Fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.CustomComponents.MadarshoMarkerView;
import android.padidar.madarsho.DialogFragments.TtcEditWeightsDialogFragment;
import android.padidar.madarsho.DialogFragments.TtcTodayInfoDialogFragment;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Events.DismissedBottomSheetEvent;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.TypefaceFactory;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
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
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ToolsFragment extends Fragment {

    View rootView;

    /**
     * Start of the BMI scale the triangle travels along; the translation divides its track into 50
     * steps, the gap between MAX_BMI and MIN_BMI, so a BMI equal to MIN_BMI sits at the very
     * start.
     */
    private static final float MIN_BMI = 8;
    private static final float MAX_BMI = 58;
    /**
     * The chart height is the display height divided by this, e.g. 1920 px / 3.4 = 564.7, stored
     * as 564 px.
     */
    private static final float CHART_HEIGHT_RATIO = 3.4f;

    /**
     * The argument bundle stays empty and nothing here reads it.
     */
    public static ToolsFragment newInstance() {
        ToolsFragment fragment = new ToolsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_tools_fragment, container, false);

        // Assign runs on the main thread 500 ms after the view is created; any exception it
        // throws, such as when getActivity returns null because the fragment was detached in the
        // meantime, is swallowed and leaves the views as inflated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Assign();
                } catch (Exception ex) {
                }
            }
        }, 500);

        return rootView;
    }

    /**
     * Called from both the delayed start and the event handler, so every step must tolerate
     * running again: texts are overwritten, animations restart and click listeners are replaced
     * rather than added.
     */
    private void Assign() {
        ((IScreenTracker) getActivity().getApplication()).trackFragment("tools");
        MyAppSeeHelper.setScreen("Tools");

        //bmi
        Float bmi = ThisUser.getInstance().user.getBmi();
        // Without a BMI the text keeps its layout default; otherwise the decimal point becomes a
        // slash and a trailing "/0" is dropped, e.g. 22.0 gives "22" and 22.5 gives "22/5".
        if (bmi != null) {
            ((TextView) rootView.findViewById(R.id.bmiText)).setText(String.valueOf(bmi).replace(".", "/").replaceAll("/0$", "").replace("null", "--"));
        }
        // The categories are tested in order and the first match sets the color; a BMI that
        // matches none of the three gets the pink color.
        if (ThisUser.getInstance().user.isUnderweight(bmi))
            ((TextView) rootView.findViewById(R.id.bmiText)).setTextColor(ContextCompat.getColor(getContext(), R.color.blue2));
        else if (ThisUser.getInstance().user.isNormal(bmi))
            ((TextView) rootView.findViewById(R.id.bmiText)).setTextColor(ContextCompat.getColor(getContext(), R.color.siamakGreen));
        else if (ThisUser.getInstance().user.isOverweight(bmi))
            ((TextView) rootView.findViewById(R.id.bmiText)).setTextColor(ContextCompat.getColor(getContext(), R.color.yellow2));
        else
            ((TextView) rootView.findViewById(R.id.bmiText)).setTextColor(ContextCompat.getColor(getContext(), R.color.ttcPink));

        //weight
        ((TextView) rootView.findViewById(R.id.yourWeight)).setText(String.valueOf(ThisUser.getInstance().user.getLastWeight()).replace(".", "/").replaceAll("/0$", "").replace("null", "--"));

        //height
        ((TextView) rootView.findViewById(R.id.heightText)).setText(String.valueOf(ThisUser.getInstance().user.height).replace(".", "/").replace("/0", "").replace("null", "--"));

        //tip textview
        ((FarsiTextView) rootView.findViewById(R.id.tipText)).setHtmlText(ApplicationData.getInstance().getTipForTtcBmi(getContext(), bmi));

        //triangle
        if (ThisUser.getInstance().user.weights != null && ThisUser.getInstance().user.weights.size() != 0 && bmi != null) {
            // The triangle is shown only when at least one weight exists and a BMI is known;
            // otherwise it fades out.
            rootView.findViewById(R.id.triangle).animate().alpha(1);
            // Usable width is the display width minus both card margins minus 72 dp, split into 50
            // BMI units; e.g. 1080 px - 96 - 216 = 768 px gives 15.36 px per unit, and a BMI of 22
            // moves the triangle (22 - 8) × 15.36 ≈ 215 px over 800 ms.
            rootView.findViewById(R.id.triangle).animate().translationX((((DisplayManager.displayWidth(getActivity()) - (getResources().getDimension(R.dimen.ttc_card_margin_leftright) * 2) - (72 * DisplayManager.getDensity())) / 50) * (bmi - MIN_BMI))).setDuration(800).setInterpolator(new AccelerateDecelerateInterpolator());
        } else
            rootView.findViewById(R.id.triangle).animate().alpha(0);

        //chart
        handleChart();

        //add/edit weight
        rootView.findViewById(R.id.enterTodaysWeight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users for whom isNone is true open the dialog in mode 0, all others in mode 1.
                if(ThisUser.getInstance().isNone()) {
                    TtcTodayInfoDialogFragment frag = TtcTodayInfoDialogFragment.newInstance(0);
                    // Looking up the tag first keeps a second tap from stacking another copy while
                    // one is already showing.
                    if (getChildFragmentManager().findFragmentByTag("tag1") == null)
                        frag.show(getChildFragmentManager(), "tag1");
                }
                else
                {
                    TtcTodayInfoDialogFragment frag = TtcTodayInfoDialogFragment.newInstance(1);
                    if (getChildFragmentManager().findFragmentByTag("tag1") == null)
                        frag.show(getChildFragmentManager(), "tag1");
                }
            }
        });

        //history
        rootView.findViewById(R.id.editWeights).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TtcEditWeightsDialogFragment frag = TtcEditWeightsDialogFragment.newInstance();
                // Uses its own tag "tag", so this dialog and the today-info dialog are guarded
                // separately.
                if (getChildFragmentManager().findFragmentByTag("tag") == null)
                    frag.show(getChildFragmentManager(), "tag");
            }
        });
    }

    /**
     * Clearing the data makes the chart draw its no-data message instead, here in the light
     * typeface and gray; fitScreen drops any zoom left from an earlier chart.
     */
    private void handleNoData() {
        LineChart lineChart = (LineChart) rootView.findViewById(R.id.lineChart);
        lineChart.setNoDataText("اطلاعاتی برای نمایش وجود ندارد");
        Paint p = lineChart.getPaint(Chart.PAINT_INFO);
        p.setTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));
        p.setColor(Color.parseColor("#696969"));
        lineChart.clear();
        lineChart.fitScreen();
        lineChart.invalidate();
    }

    /**
     * Copies the user's weights, turns them into chart entries keyed by date, sorts them and
     * styles both axes; the left axis is labelled in BMI rather than weight.
     */
    private void handleChart() {
        // Working on a copy means the padding entry added below never enters the user's own weight
        // list.
        List<UserWeight> weights = new ArrayList<>();
        if (ThisUser.getInstance().user.weights != null && ThisUser.getInstance().user.weights.size() != 0) {
            for (UserWeight w : ThisUser.getInstance().user.weights)
                weights.add(w);

            // A single weight gets a copy dated one day earlier with the same value, so the chart
            // has two points and draws a flat line; e.g. one reading of 60 on day D plots 60 on
            // D-1 and on D.
            if (weights.size() == 1) {
                //add a fake entry a day earlier so that user sees a progress
                UserWeight fake = new UserWeight(weights.get(0).getDate().addPersianDateToClone(Calendar.DAY_OF_YEAR, -1), weights.get(0).weight);
                weights.add(fake);
            }

            LineChart lineChart = (LineChart) rootView.findViewById(R.id.lineChart);

            lineChart.setDescriptionTypeface(TypefaceFactory.getMobileLightTypeface(this.getContext()));
            // Clears entries, zoom and drawing left from an earlier run before new data is set.
            lineChart.clear();
            lineChart.fitScreen();
            lineChart.invalidate();
            lineChart.setDescription("");

            // Starts far above any real weight and is lowered to the smallest weight seen, which
            // later becomes the left axis minimum.
            float minWeight = 1000;

            List<Entry> entries = new ArrayList<Entry>();
            for (UserWeight weight : weights) {
                boolean found = false;
                for (Entry entry : entries) {
                    // An existing entry whose x equals this weight's week number takes the new
                    // weight in place of adding another point.
                    if (entry.getX() == weight.getWeek().intValue()) {
                        entry.setY(weight.weight);
                        if (minWeight > weight.weight)
                            minWeight = weight.weight;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // The x value is the date in milliseconds divided by 100000; the x axis
                    // formatter multiplies by 100000 to get the date back.
                    entries.add(new Entry(weight.getDate().getTimeInMillis() / 100000f, weight.weight));
                    if (minWeight > weight.weight)
                        minWeight = weight.weight;
                }
            }
            // MPAndroidChart expects entries in ascending x order, and the weights may arrive in
            // any order.
            Collections.sort(entries, new EntryXComparator());
            LineDataSet dataSet = new LineDataSet(entries, getResources().getString(R.string.weight));
            dataSet.setColor(ContextCompat.getColor(getContext(), R.color.lightPurple));
            dataSet.setCircleColor(ContextCompat.getColor(getContext(), R.color.lightPurple));
            dataSet.setCircleHoleRadius(0);
            dataSet.setCircleRadius(3);
            dataSet.setValueTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));
            dataSet.setLineWidth(2f);

            // An empty string for every value keeps numbers from being drawn beside the points.
            dataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return "";
                }
            });

            LineData lineData = new LineData();
            lineData.addDataSet(dataSet);
            lineChart.setData(lineData);

            lineChart.getLayoutParams().height = (int) ((DisplayManager.displayHeight(getActivity())) / CHART_HEIGHT_RATIO);

            lineChart.moveViewToX(4);
            lineChart.getAxisLeft().setDrawGridLines(true);
            // This minimum is replaced further down by the lowest weight found.
            lineChart.getAxisLeft().setAxisMinValue(weights.get(0).weight - 1);
            lineChart.getAxisRight().setEnabled(false);
            lineChart.getAxisLeft().setEnabled(true);
            lineChart.getAxisLeft().setAxisLineColor(Color.WHITE);
            lineChart.getAxisLeft().setGridColor(Color.parseColor("#eeeeee"));
            lineChart.getAxisLeft().setZeroLineColor(Color.parseColor("#eeeeee"));
            lineChart.getAxisLeft().setTextColor(Color.parseColor("#696969"));
            lineChart.getAxisLeft().setValueFormatter(new AxisValueFormatter() {
                @Override
                public int getDecimalDigits() {
                    return 0;
                }

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Shows value ÷ height ÷ height × 10000, which is BMI when height is in
                    // centimetres; e.g. 60 kg with height 165 gives 22.0386, shown as "22.03".
                    // Height is truncated to an int first.
                    String str = String.valueOf((((value / ThisUser.getInstance().user.height.intValue()) / ThisUser.getInstance().user.height.intValue()) * 100) * 100);
                    // Cuts the text to at most five characters, which truncates rather than
                    // rounds.
                    return str.substring(0, Math.min(5, str.length()));
                }
            });

            lineChart.getXAxis().setGridColor(Color.parseColor("#eeeeee"));
            lineChart.getXAxis().setAxisLineColor(Color.parseColor("#eeeeee"));
            lineChart.getXAxis().setTextColor(Color.parseColor("#696969"));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            lineChart.getXAxis().setTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));
            lineChart.getAxisLeft().setTypeface(TypefaceFactory.getMobileLightTypeface(getContext()));

            lineChart.getXAxis().setDrawGridLines(false);
            lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            lineChart.getXAxis().setDrawAxisLine(true);

            lineChart.setExtraBottomOffset(5);

            lineChart.getXAxis().setTextSize(7);
            lineChart.getXAxis().setValueFormatter(new AxisValueFormatter() {
                @Override
                public int getDecimalDigits() {
                    return 0;
                }

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Undoes the x scaling to get milliseconds, then labels the point with its
                    // Persian day and month name.
                    PersianCalendar pc = new PersianCalendar((long) (value * 100000));
                    return pc.getPersianDay() + " " + pc.getPersianMonthName();
                }
            });

            // With more than five weights the axis gets about five labels; otherwise it forces one
            // label per weight, and thanks to the padding above there are always at least two.
            if (weights.size() > 5)
                lineChart.getXAxis().setLabelCount(5);
            else
                lineChart.getXAxis().setLabelCount(weights.size(), true);


            lineChart.setNoDataText("اطلاعاتی برای نمایش وجود ندارد");
            // The lowest weight becomes the bottom of the axis, so the lowest point sits on the
            // baseline.
            lineChart.getAxisLeft().setAxisMinValue(minWeight);
            lineChart.setScaleEnabled(false);

            lineChart.getLegend().setEnabled(false);

            // Tapping a point shows the custom marker view from the madarsho_marker layout.
            lineChart.setDrawMarkerViews(true);
            MadarshoMarkerView mv = new MadarshoMarkerView(getContext(), R.layout.madarsho_marker);
            lineChart.setMarkerView(mv);

            lineChart.invalidate();

            // Fades in the chart and the top content.
            rootView.findViewById(R.id.lineChart).animate().alpha(1).setDuration(250);
            rootView.findViewById(R.id.topContentRelative).animate().alpha(1).setDuration(250);
        } else
            handleNoData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration follows the resumed state, so events are handled only between onResume and
        // onPause, and each register has a matching unregister.
        EventBus.getDefault().unregister(this);
        FirebaseLogger.ExitedArea(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getContext(), getClass().getSimpleName());
    }

    @Subscribe
    public void onEvent(DismissedBottomSheetEvent e) {
        // Waits 300 ms, then reruns Assign only if the fragment is still added, since it may have
        // been detached during the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    Assign();
            }
        }, 300);
    }
}
