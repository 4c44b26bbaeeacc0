/*
 * Backs a horizontal RecyclerView of calendar weeks. Each row shows the seven PersianCalendar
 * dates of one TtcInfoDateViewModel, and each cell gets a label offset, a today marker, a period
 * circle and a background. onBindViewHolder fills a row by calling handleText, handleToday,
 * handleSelection and handlePeriod in that order, then asks the view model for each cell's
 * background and text colour. The selection lives in two places: a week's selectedDayPosition
 * holds the cell index, and the static lastSelectedDatePosition holds the week. setSelectedDate
 * and the cell click listeners update both and then rebind every row, and each bound week with a
 * selection posts a DayDisplayerSelectedDateEvent on the default EventBus.
 */
package android.padidar.madarsho.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.padidar.madarsho.CustomComponents.MyCalendarView.utils.PersianCalendar;
import android.padidar.madarsho.Events.DayDisplayerSelectedDateEvent;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.TodayHelper;
import android.padidar.madarsho.Utility.Vibrator;
import android.padidar.madarsho.ViewModels.TtcInfoDateViewModel;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class HorizontalCalendarAdapter extends RecyclerView.Adapter<HorizontalCalendarAdapter.ViewHolder> {


    /**
     * The weeks shown, one per row. The constructor keeps the caller's list reference, so
     * selection changes made here are visible through the caller's list too.
     */
    private final ArrayList<TtcInfoDateViewModel> mDataset;
    private final ArrayList<PersianCalendar> menstruationDays;
    /**
     * The application context rather than the activity; it is used only for the short vibration on
     * a blocked click.
     */
    private final Context context;
    /**
     * Default label offsets in pixels, scaled by screen density: at density 2, translationx is 20
     * and translationy is 24. The int cast drops fractions, so density 1.5 gives 15 and 18.
     */
    private final int translationx;
    private final int translationy;
    /**
     * Static, so it is shared by every adapter instance and keeps its value after this adapter is
     * discarded. It holds the week index of the current selection and starts at 0, and every
     * accepted click reads it to clear that week's selection first.
     */
    private static int lastSelectedDatePosition;
    /**
     * Static week index of the row containing today, set by handleToday when that row binds. It
     * stays 0 until then.
     */
    private static int todayPosition;
    /**
     * Per-instance flag that lets handleToday auto-select today only on the first bind that finds
     * it, so later binds of that row keep the user's choice.
     */
    private boolean isFirstTime = true;

    /**
     * Keeps both lists by reference and derives the label offsets from DisplayManager's density.
     * The selection state starts from whatever the static fields already hold, which may come from
     * an earlier adapter.
     */
    public HorizontalCalendarAdapter(Activity myDataset, ArrayList<TtcInfoDateViewModel> dateModels, ArrayList<PersianCalendar> menstruationDays, int SelectedDate, TextView monthText) {
        mDataset = dateModels;
        this.menstruationDays = menstruationDays;
        this.context = myDataset.getApplicationContext();
        translationx = (int) (DisplayManager.getDensity() * 10);
        translationy = (int) (DisplayManager.getDensity() * 12);
    }

    /**
     * Returns {week index, day index within that week}. The day index is null when the week has
     * no selected day. If lastSelectedDatePosition is outside mDataset, get throws; the exception
     * is swallowed and the fallback below, with no day, is returned.
     */
    public Integer[] getLastSelectedDatePosition() {
        try {
            // selectedDayPosition is returned as an Integer without unboxing, so a null week
            // selection is passed through rather than thrown.
            return new Integer[]{lastSelectedDatePosition, mDataset.get(lastSelectedDatePosition).selectedDayPosition};
        } catch (Exception ignored) {
        }
        return new Integer[]{lastSelectedDatePosition, null};
    }

    /**
     * Clears the selection in every week, then marks each cell equal to date. If date matches
     * several cells of one week, the last one wins, and a date found in no week leaves nothing
     * selected. lastSelectedDatePosition moves to the week where date is found, if any.
     */
    public void setSelectedDate(PersianCalendar date) {
        // week and i count rows and cells alongside the for-each loops, so a match can be recorded
        // by index.
        int week = 0;
        for(TtcInfoDateViewModel item : mDataset) {
            int i = 0;
            // Cleared before the inner loop, so a week containing no match loses any older
            // selection.
            item.selectedDayPosition = null;
            for(PersianCalendar day : item.weekDays) {
                if (day.equals(date)) {
                    item.selectedDayPosition = i;
                    lastSelectedDatePosition = week;
                }
                i++;
            }
            week++;
        }
        // Rebinding every row lets each week redraw its selection, and the bind of the matching
        // week posts the new date on the EventBus.
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_ttc_info_calendar, parent, false);
        // The row is inflated with attachToRoot false because RecyclerView adds it to the parent
        // itself. The ViewHolder looks up its 35 child views once here rather than on each bind.
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each helper below reads this view model and some change it, so the order of the calls
        // matters.
        final TtcInfoDateViewModel day = mDataset.get(position);

        // get takes an int, so a null selectedDayPosition is unboxed and throws
        // NullPointerException, which is swallowed; only weeks with a selected cell post an event.
        // This runs before handleToday, so the post uses the selection as it stood before
        // handleToday's first-bind selection.
        try {
            PersianCalendar selectedDay = day.weekDays.get(day.selectedDayPosition);
            EventBus.getDefault().post(new DayDisplayerSelectedDateEvent(selectedDay));
        } catch (Exception ignored) {
        }

        handleText(day, holder);

        // handleToday comes before handleSelection and handlePeriod because on the first bind it
        // may set selectedDayPosition, which both of those read.
        handleToday(day, holder, position);

        handleSelection(day, holder, position);

        handlePeriod(day, holder);

        // Backgrounds and text colours are set last, so they follow any selection change made
        // above. Each call passes the cell index 0 to 6 together with that cell's frame and ovul
        // view.
        holder.rel1.setBackgroundResource(day.getBackgroundResource(0, holder.rel1, holder.ovul1));
        holder.rel2.setBackgroundResource(day.getBackgroundResource(1, holder.rel2, holder.ovul2));
        holder.rel3.setBackgroundResource(day.getBackgroundResource(2, holder.rel3, holder.ovul3));
        holder.rel4.setBackgroundResource(day.getBackgroundResource(3, holder.rel4, holder.ovul4));
        holder.rel5.setBackgroundResource(day.getBackgroundResource(4, holder.rel5, holder.ovul5));
        holder.rel6.setBackgroundResource(day.getBackgroundResource(5, holder.rel6, holder.ovul6));
        holder.rel7.setBackgroundResource(day.getBackgroundResource(6, holder.rel7, holder.ovul7));

        holder.day1.setTextColor(day.getTextColor(0));
        holder.day2.setTextColor(day.getTextColor(1));
        holder.day3.setTextColor(day.getTextColor(2));
        holder.day4.setTextColor(day.getTextColor(3));
        holder.day5.setTextColor(day.getTextColor(4));
        holder.day6.setTextColor(day.getTextColor(5));
        holder.day7.setTextColor(day.getTextColor(6));
    }

    /**
     * Hides every circle first because holders are recycled and may still show circles from
     * another week. Each date in the user's period list is then compared with all seven cells, and
     * a matching cell shows its circle unless it is the selected cell. Example: with
     * selectedDayPosition 2, a period date equal to weekDays.get(2) leaves periodCircle3
     * invisible, while one equal to weekDays.get(4) shows periodCircle5.
     */
    private void handlePeriod(TtcInfoDateViewModel day, ViewHolder holder) {
        holder.periodCircle1.setVisibility(View.INVISIBLE);
        holder.periodCircle2.setVisibility(View.INVISIBLE);
        holder.periodCircle3.setVisibility(View.INVISIBLE);
        holder.periodCircle4.setVisibility(View.INVISIBLE);
        holder.periodCircle5.setVisibility(View.INVISIBLE);
        holder.periodCircle6.setVisibility(View.INVISIBLE);
        holder.periodCircle7.setVisibility(View.INVISIBLE);

        for (PersianCalendar period : ThisUser.getInstance().user.getPeriods()) {
            // The null check comes first so the Integer is not unboxed when nothing is selected.
            if (day.weekDays.get(0).equals(period) && (day.selectedDayPosition == null || day.selectedDayPosition != 0)) {
                holder.periodCircle1.setVisibility(View.VISIBLE);
            }
            if (day.weekDays.get(1).equals(period) && (day.selectedDayPosition == null || day.selectedDayPosition != 1)) {
                holder.periodCircle2.setVisibility(View.VISIBLE);
            }
            if (day.weekDays.get(2).equals(period) && (day.selectedDayPosition == null || day.selectedDayPosition != 2)) {
                holder.periodCircle3.setVisibility(View.VISIBLE);
            }
            if (day.weekDays.get(3).equals(period) && (day.selectedDayPosition == null || day.selectedDayPosition != 3)) {
                holder.periodCircle4.setVisibility(View.VISIBLE);
            }
            if (day.weekDays.get(4).equals(period) && (day.selectedDayPosition == null || day.selectedDayPosition != 4)) {
                holder.periodCircle5.setVisibility(View.VISIBLE);
            }
            if (day.weekDays.get(5).equals(period) && (day.selectedDayPosition == null || day.selectedDayPosition != 5)) {
                holder.periodCircle6.setVisibility(View.VISIBLE);
            }
            if (day.weekDays.get(6).equals(period) && (day.selectedDayPosition == null || day.selectedDayPosition != 6)) {
                holder.periodCircle7.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes each cell's getPersianDay value from weekDays indices 0 to 6, so every week must hold
     * at least seven dates or get throws.
     */
    private void handleText(TtcInfoDateViewModel day, ViewHolder holder) {
        holder.day1.setText(String.valueOf(day.weekDays.get(0).getPersianDay()));
        holder.day2.setText(String.valueOf(day.weekDays.get(1).getPersianDay()));
        holder.day3.setText(String.valueOf(day.weekDays.get(2).getPersianDay()));
        holder.day4.setText(String.valueOf(day.weekDays.get(3).getPersianDay()));
        holder.day5.setText(String.valueOf(day.weekDays.get(4).getPersianDay()));
        holder.day6.setText(String.valueOf(day.weekDays.get(5).getPersianDay()));
        holder.day7.setText(String.valueOf(day.weekDays.get(6).getPersianDay()));
    }

    /**
     * Sets each label's offset from selectedDayPosition, then installs a click listener on each of
     * the seven frames. The offsets use three separate if chains, but selectedDayPosition holds
     * one value, so at most one branch runs. A non-null value outside 0 to 6 matches none and
     * leaves the offsets from the holder's earlier bind.
     */
    private void handleSelection(final TtcInfoDateViewModel day, final ViewHolder holder, final int position) {
        // The selected day's label is moved to its raised position, all others keep the default offset
        if (day.selectedDayPosition != null) {
            if (day.selectedDayPosition == 0) {
                holder.day1.setTranslationX(0);
                // -translationy + translationy + +4 cancels to 4, so the raised label sits 4
                // pixels down with no horizontal shift at any density. The other six labels keep
                // the density-scaled default, for example 20 and 24 at density 2.
                holder.day1.setTranslationY(-translationy + translationy + +4);
                holder.day2.setTranslationX(translationx);
                holder.day2.setTranslationY(translationy);
                holder.day3.setTranslationX(translationx);
                holder.day3.setTranslationY(translationy);
                holder.day4.setTranslationX(translationx);
                holder.day4.setTranslationY(translationy);
                holder.day5.setTranslationX(translationx);
                holder.day5.setTranslationY(translationy);
                holder.day6.setTranslationX(translationx);
                holder.day6.setTranslationY(translationy);
                holder.day7.setTranslationX(translationx);
                holder.day7.setTranslationY(translationy);
            } else if (day.selectedDayPosition == 1) {
                holder.day2.setTranslationX(0);
                holder.day2.setTranslationY(-translationy + translationy + +4);
                holder.day1.setTranslationX(translationx);
                holder.day1.setTranslationY(translationy);
                holder.day3.setTranslationX(translationx);
                holder.day3.setTranslationY(translationy);
                holder.day4.setTranslationX(translationx);
                holder.day4.setTranslationY(translationy);
                holder.day5.setTranslationX(translationx);
                holder.day5.setTranslationY(translationy);
                holder.day6.setTranslationX(translationx);
                holder.day6.setTranslationY(translationy);
                holder.day7.setTranslationX(translationx);
                holder.day7.setTranslationY(translationy);
            }

            if (day.selectedDayPosition == 2) {
                holder.day3.setTranslationX(0);
                holder.day3.setTranslationY(-translationy + translationy + +4);
                holder.day2.setTranslationX(translationx);
                holder.day2.setTranslationY(translationy);
                holder.day1.setTranslationX(translationx);
                holder.day1.setTranslationY(translationy);
                holder.day4.setTranslationX(translationx);
                holder.day4.setTranslationY(translationy);
                holder.day5.setTranslationX(translationx);
                holder.day5.setTranslationY(translationy);
                holder.day6.setTranslationX(translationx);
                holder.day6.setTranslationY(translationy);
                holder.day7.setTranslationX(translationx);
                holder.day7.setTranslationY(translationy);
            } else if (day.selectedDayPosition == 3) {
                holder.day4.setTranslationX(0);
                holder.day4.setTranslationY(-translationy + translationy + +4);
                holder.day2.setTranslationX(translationx);
                holder.day2.setTranslationY(translationy);
                holder.day3.setTranslationX(translationx);
                holder.day3.setTranslationY(translationy);
                holder.day1.setTranslationX(translationx);
                holder.day1.setTranslationY(translationy);
                holder.day5.setTranslationX(translationx);
                holder.day5.setTranslationY(translationy);
                holder.day6.setTranslationX(translationx);
                holder.day6.setTranslationY(translationy);
                holder.day7.setTranslationX(translationx);
                holder.day7.setTranslationY(translationy);
            }

            if (day.selectedDayPosition == 4) {
                holder.day5.setTranslationX(0);
                holder.day5.setTranslationY(-translationy + translationy + +4);
                holder.day2.setTranslationX(translationx);
                holder.day2.setTranslationY(translationy);
                holder.day3.setTranslationX(translationx);
                holder.day3.setTranslationY(translationy);
                holder.day4.setTranslationX(translationx);
                holder.day4.setTranslationY(translationy);
                holder.day1.setTranslationX(translationx);
                holder.day1.setTranslationY(translationy);
                holder.day6.setTranslationX(translationx);
                holder.day6.setTranslationY(translationy);
                holder.day7.setTranslationX(translationx);
                holder.day7.setTranslationY(translationy);
            } else if (day.selectedDayPosition == 5) {
                holder.day6.setTranslationX(0);
                holder.day6.setTranslationY(-translationy + translationy + +4);
                holder.day2.setTranslationX(translationx);
                holder.day2.setTranslationY(translationy);
                holder.day3.setTranslationX(translationx);
                holder.day3.setTranslationY(translationy);
                holder.day4.setTranslationX(translationx);
                holder.day4.setTranslationY(translationy);
                holder.day5.setTranslationX(translationx);
                holder.day5.setTranslationY(translationy);
                holder.day1.setTranslationX(translationx);
                holder.day1.setTranslationY(translationy);
                holder.day7.setTranslationX(translationx);
                holder.day7.setTranslationY(translationy);
            } else if (day.selectedDayPosition == 6) {
                holder.day7.setTranslationX(0);
                holder.day7.setTranslationY(-translationy + translationy + +4);
                holder.day2.setTranslationX(translationx);
                holder.day2.setTranslationY(translationy);
                holder.day3.setTranslationX(translationx);
                holder.day3.setTranslationY(translationy);
                holder.day4.setTranslationX(translationx);
                holder.day4.setTranslationY(translationy);
                holder.day5.setTranslationX(translationx);
                holder.day5.setTranslationY(translationy);
                holder.day6.setTranslationX(translationx);
                holder.day6.setTranslationY(translationy);
                holder.day1.setTranslationX(translationx);
                holder.day1.setTranslationY(translationy);
            }
        } else {
            // With no cell selected, all seven labels get the default offset, which also resets a
            // recycled holder that last showed a selection.
            holder.day1.setTranslationX(translationx);
            holder.day1.setTranslationY(translationy);
            holder.day2.setTranslationX(translationx);
            holder.day2.setTranslationY(translationy);
            holder.day3.setTranslationX(translationx);
            holder.day3.setTranslationY(translationy);
            holder.day4.setTranslationX(translationx);
            holder.day4.setTranslationY(translationy);
            holder.day5.setTranslationX(translationx);
            holder.day5.setTranslationY(translationy);
            holder.day6.setTranslationX(translationx);
            holder.day6.setTranslationY(translationy);
            holder.day7.setTranslationX(translationx);
            holder.day7.setTranslationY(translationy);
        }

        // Days outside the allowed range only vibrate instead of being selected
        holder.rel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && binds tighter than ||, so a cell is blocked when futurePosition is set and no
                // greater than its index, or when startPosition is set and no greater than its
                // index. Example: futurePosition 4 blocks cells 4, 5 and 6 and leaves 0 to 3
                // clickable.
                if (day.futurePosition != null && 0 >= day.futurePosition || day.startPosition != null && 0 >= day.startPosition) {
                    Vibrator.VibratePhoneVeryShort(HorizontalCalendarAdapter.this.context);
                    return;
                }



                // The previous week's selection is cleared before the new one is set. If the same
                // week is tapped twice, the next line overwrites the null, so these two steps must
                // stay in this order.
                HorizontalCalendarAdapter.this.mDataset.get(lastSelectedDatePosition).selectedDayPosition = null;
                day.selectedDayPosition = 0;
                // position is the adapter position captured when this listener was installed.
                // Because notifyDataSetChanged below rebinds every visible row, listeners are
                // replaced with current positions after each change.
                lastSelectedDatePosition = position;

                // Rebinding redraws both the old and the new cell, and it makes the newly selected
                // week post its date.
                notifyDataSetChanged();
            }
        });

        holder.rel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same rule as the first cell, with index 1: a futurePosition or startPosition
                // of 1 or less blocks this cell.
                if (day.futurePosition != null && 1 >= day.futurePosition || day.startPosition != null && 1 >= day.startPosition) {
                    Vibrator.VibratePhoneVeryShort(HorizontalCalendarAdapter.this.context);
                    return;
                }


                HorizontalCalendarAdapter.this.mDataset.get(lastSelectedDatePosition).selectedDayPosition = null;
                day.selectedDayPosition = 1;
                lastSelectedDatePosition = position;

                notifyDataSetChanged();
            }
        });

        holder.rel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (day.futurePosition != null && 2 >= day.futurePosition || day.startPosition != null && 2 >= day.startPosition) {
                    Vibrator.VibratePhoneVeryShort(HorizontalCalendarAdapter.this.context);
                    return;
                }
                // Clear-then-set order as in the first cell, so tapping another cell of the same
                // week still ends with exactly this cell selected.
                HorizontalCalendarAdapter.this.mDataset.get(lastSelectedDatePosition).selectedDayPosition = null;
                day.selectedDayPosition = 2;
                lastSelectedDatePosition = position;

                notifyDataSetChanged();
            }
        });

        holder.rel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (day.futurePosition != null && 3 >= day.futurePosition|| day.startPosition != null && 3 >= day.startPosition) {
                    Vibrator.VibratePhoneVeryShort(HorizontalCalendarAdapter.this.context);
                    return;
                }

                HorizontalCalendarAdapter.this.mDataset.get(lastSelectedDatePosition).selectedDayPosition = null;
                day.selectedDayPosition = 3;
                lastSelectedDatePosition = position;

                notifyDataSetChanged();
            }
        });

        holder.rel5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (day.futurePosition != null && 4 >= day.futurePosition || day.startPosition != null && 4 >= day.startPosition) {
                    Vibrator.VibratePhoneVeryShort(HorizontalCalendarAdapter.this.context);
                    return;
                }

                HorizontalCalendarAdapter.this.mDataset.get(lastSelectedDatePosition).selectedDayPosition = null;
                day.selectedDayPosition = 4;
                lastSelectedDatePosition = position;

                notifyDataSetChanged();
            }
        });

        holder.rel6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (day.futurePosition != null&& 5 >= day.futurePosition || day.startPosition != null && 5 >= day.startPosition) {
                    Vibrator.VibratePhoneVeryShort(HorizontalCalendarAdapter.this.context);
                    return;
                }

                HorizontalCalendarAdapter.this.mDataset.get(lastSelectedDatePosition).selectedDayPosition = null;
                day.selectedDayPosition = 5;
                lastSelectedDatePosition = position;

                notifyDataSetChanged();
            }
        });

        holder.rel7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last cell is blocked whenever either position is set to 6 or less, so any
                // futurePosition from 0 to 6 disables it.
                if (day.futurePosition != null && 6 >= day.futurePosition || day.startPosition != null && 6 >= day.startPosition) {
                    Vibrator.VibratePhoneVeryShort(HorizontalCalendarAdapter.this.context);
                    return;
                }

                HorizontalCalendarAdapter.this.mDataset.get(lastSelectedDatePosition).selectedDayPosition = null;
                day.selectedDayPosition = 6;
                lastSelectedDatePosition = position;

                notifyDataSetChanged();
            }
        });

    }

    // Shows the today marker; on the first bind today also becomes the selected day
    private void handleToday(TtcInfoDateViewModel day, ViewHolder holder, int position) {
        // The chain is else-if, so only the first cell equal to TodayHelper.getToday() is handled,
        // and getToday is called again for each comparison.
        if (day.weekDays.get(0).equals(TodayHelper.getToday())) {
            // The marker is hidden when today is also the selected cell and shown otherwise.
            if (day.selectedDayPosition != null && day.selectedDayPosition == 0) {
                holder.todayCircle1.setVisibility(View.INVISIBLE);
            } else {
                holder.todayCircle1.setVisibility(View.VISIBLE);
            }
            // Recorded on every bind of this row, not only the first, so todayPosition follows the
            // row's current adapter position.
            todayPosition = position;
            // isFirstTime is cleared before selecting, so only one bind per adapter auto-selects
            // today.
            if (isFirstTime) {
                isFirstTime = false;
                holder.todayCircle1.setVisibility(View.INVISIBLE);
                day.selectedDayPosition = 0;
                // lastSelectedDatePosition is updated together with the cell, so the next click
                // clears this auto-selection.
                lastSelectedDatePosition = position;
            }
        } else if (day.weekDays.get(1).equals(TodayHelper.getToday())) {
            if (day.selectedDayPosition != null && day.selectedDayPosition == 1) {
                holder.todayCircle2.setVisibility(View.INVISIBLE);
            } else {
                holder.todayCircle2.setVisibility(View.VISIBLE);
            }
            todayPosition = position;
            if (isFirstTime) {
                isFirstTime = false;
                holder.todayCircle2.setVisibility(View.INVISIBLE);
                day.selectedDayPosition = 1;
                lastSelectedDatePosition = position;
            }
        } else if (day.weekDays.get(2).equals(TodayHelper.getToday())) {
            if (day.selectedDayPosition != null && day.selectedDayPosition == 2) {
                holder.todayCircle3.setVisibility(View.INVISIBLE);
            } else {
                holder.todayCircle3.setVisibility(View.VISIBLE);
            }
            todayPosition = position;
            if (isFirstTime) {
                isFirstTime = false;
                holder.todayCircle3.setVisibility(View.INVISIBLE);
                day.selectedDayPosition = 2;
                lastSelectedDatePosition = position;
            }
        } else if (day.weekDays.get(3).equals(TodayHelper.getToday())) {
            if (day.selectedDayPosition != null && day.selectedDayPosition == 3) {
                holder.todayCircle4.setVisibility(View.INVISIBLE);
            } else {
                holder.todayCircle4.setVisibility(View.VISIBLE);
            }
            todayPosition = position;
            // Example: if today is the fourth cell of week 5, the first bind of week 5 sets
            // selectedDayPosition 3 and lastSelectedDatePosition 5, hides todayCircle4 and leaves
            // todayPosition at 5.
            if (isFirstTime) {
                isFirstTime = false;
                holder.todayCircle4.setVisibility(View.INVISIBLE);
                day.selectedDayPosition = 3;
                lastSelectedDatePosition = position;
            }
        } else if (day.weekDays.get(4).equals(TodayHelper.getToday())) {
            if (day.selectedDayPosition != null && day.selectedDayPosition == 4) {
                holder.todayCircle5.setVisibility(View.INVISIBLE);
            } else {
                holder.todayCircle5.setVisibility(View.VISIBLE);
            }
            todayPosition = position;
            if (isFirstTime) {
                isFirstTime = false;
                holder.todayCircle5.setVisibility(View.INVISIBLE);
                day.selectedDayPosition = 4;
                lastSelectedDatePosition = position;
            }
        } else if (day.weekDays.get(5).equals(TodayHelper.getToday())) {
            if (day.selectedDayPosition != null && day.selectedDayPosition == 5) {
                holder.todayCircle6.setVisibility(View.INVISIBLE);
            } else {
                holder.todayCircle6.setVisibility(View.VISIBLE);
            }
            todayPosition = position;
            if (isFirstTime) {
                isFirstTime = false;
                holder.todayCircle6.setVisibility(View.INVISIBLE);
                day.selectedDayPosition = 5;
                lastSelectedDatePosition = position;
            }
        } else if (day.weekDays.get(6).equals(TodayHelper.getToday())) {
            if (day.selectedDayPosition != null && day.selectedDayPosition == 6) {
                holder.todayCircle7.setVisibility(View.INVISIBLE);
            } else {
                holder.todayCircle7.setVisibility(View.VISIBLE);
            }
            todayPosition = position;
            if (isFirstTime) {
                isFirstTime = false;
                holder.todayCircle7.setVisibility(View.INVISIBLE);
                day.selectedDayPosition = 6;
                lastSelectedDatePosition = position;
            }
        } else {
            // Weeks without today use GONE rather than INVISIBLE, so their markers also take no
            // layout space.
            holder.todayCircle1.setVisibility(View.GONE);
            holder.todayCircle2.setVisibility(View.GONE);
            holder.todayCircle3.setVisibility(View.GONE);
            holder.todayCircle4.setVisibility(View.GONE);
            holder.todayCircle5.setVisibility(View.GONE);
            holder.todayCircle6.setVisibility(View.GONE);
            holder.todayCircle7.setVisibility(View.GONE);
        }
    }

    private void handleForMenstruationDays(TtcInfoDateViewModel day, ViewHolder holder) {
        if (day.weekDays.get(0).equals(menstruationDays.get(0)) || day.weekDays.get(0).equals(menstruationDays.get(1)) || day.weekDays.get(0).equals(menstruationDays.get(2))) {
            holder.rel1.setBackgroundResource(R.drawable.roundedgebuttonaccent);
            holder.day1.setTextColor(Color.WHITE);
        } else {
            holder.rel1.setBackgroundResource(R.drawable.roundedgebuttonstrokegrey);
            holder.day1.setTextColor(Color.DKGRAY);
        }

        if (day.weekDays.get(1).equals(menstruationDays.get(0)) || day.weekDays.get(1).equals(menstruationDays.get(1)) || day.weekDays.get(1).equals(menstruationDays.get(2))) {
            holder.rel2.setBackgroundResource(R.drawable.roundedgebuttonaccent);
            holder.day2.setTextColor(Color.WHITE);
        } else {
            holder.rel2.setBackgroundResource(R.drawable.roundedgebuttonstrokegrey);
            holder.day2.setTextColor(Color.DKGRAY);
        }

        if (day.weekDays.get(2).equals(menstruationDays.get(0)) || day.weekDays.get(2).equals(menstruationDays.get(1)) || day.weekDays.get(2).equals(menstruationDays.get(2))) {
            holder.rel3.setBackgroundResource(R.drawable.roundedgebuttonaccent);
            holder.day3.setTextColor(Color.WHITE);
        } else {
            holder.rel3.setBackgroundResource(R.drawable.roundedgebuttonstrokegrey);
            holder.day3.setTextColor(Color.DKGRAY);
        }

        if (day.weekDays.get(3).equals(menstruationDays.get(0)) || day.weekDays.get(3).equals(menstruationDays.get(1)) || day.weekDays.get(3).equals(menstruationDays.get(2))) {
            holder.rel4.setBackgroundResource(R.drawable.roundedgebuttonaccent);
            holder.day4.setTextColor(Color.WHITE);
        } else {
            holder.rel4.setBackgroundResource(R.drawable.roundedgebuttonstrokegrey);
            holder.day4.setTextColor(Color.DKGRAY);
        }

        if (day.weekDays.get(4).equals(menstruationDays.get(0)) || day.weekDays.get(4).equals(menstruationDays.get(1)) || day.weekDays.get(4).equals(menstruationDays.get(2))) {
            holder.rel5.setBackgroundResource(R.drawable.roundedgebuttonaccent);
            holder.day5.setTextColor(Color.WHITE);
        } else {
            holder.rel5.setBackgroundResource(R.drawable.roundedgebuttonstrokegrey);
            holder.day5.setTextColor(Color.DKGRAY);
        }

        if (day.weekDays.get(5).equals(menstruationDays.get(0)) || day.weekDays.get(5).equals(menstruationDays.get(1)) || day.weekDays.get(5).equals(menstruationDays.get(2))) {
            holder.rel6.setBackgroundResource(R.drawable.roundedgebuttonaccent);
            holder.day6.setTextColor(Color.WHITE);
        } else {
            holder.rel6.setBackgroundResource(R.drawable.roundedgebuttonstrokegrey);
            holder.day6.setTextColor(Color.DKGRAY);
        }

        if (day.weekDays.get(6).equals(menstruationDays.get(0)) || day.weekDays.get(6).equals(menstruationDays.get(1)) || day.weekDays.get(6).equals(menstruationDays.get(2))) {
            holder.rel7.setBackgroundResource(R.drawable.roundedgebuttonaccent);
            holder.day7.setTextColor(Color.WHITE);
        } else {
            holder.rel7.setBackgroundResource(R.drawable.roundedgebuttonstrokegrey);
            holder.day7.setTextColor(Color.DKGRAY);
        }

    }


    @Override
    public int getItemCount() {
        // One row per week in mDataset.
        return mDataset.size();
    }


    /**
     * Holds seven views of each of five kinds. The digit suffix 1 to 7 matches weekDays index 0 to
     * 6, and the todayCircle views come from the imageView ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView day1, day2, day3, day4, day5, day6, day7;
        final FrameLayout rel1, rel2, rel3, rel4, rel5, rel6, rel7;
        final ImageView todayCircle1, todayCircle2, todayCircle3, todayCircle4, todayCircle5, todayCircle6, todayCircle7;
        final View periodCircle1, periodCircle2, periodCircle3, periodCircle4, periodCircle5, periodCircle6, periodCircle7;

        final View ovul1, ovul2, ovul3, ovul4, ovul5, ovul6, ovul7;


        public ViewHolder(View rootView) {
            super(rootView);
            // The casts throw ClassCastException if the layout gives these ids another view type.
            // The periodCircle and ovul views stay plain View because this class only sets their
            // visibility or passes them on.
            day1 = (TextView) rootView.findViewById(R.id.day1);
            day2 = (TextView) rootView.findViewById(R.id.day2);
            day3 = (TextView) rootView.findViewById(R.id.day3);
            day4 = (TextView) rootView.findViewById(R.id.day4);
            day5 = (TextView) rootView.findViewById(R.id.day5);
            day6 = (TextView) rootView.findViewById(R.id.day6);
            day7 = (TextView) rootView.findViewById(R.id.day7);

            rel1 = (FrameLayout) rootView.findViewById(R.id.rel1);
            rel2 = (FrameLayout) rootView.findViewById(R.id.rel2);
            rel3 = (FrameLayout) rootView.findViewById(R.id.rel3);
            rel4 = (FrameLayout) rootView.findViewById(R.id.rel4);
            rel5 = (FrameLayout) rootView.findViewById(R.id.rel5);
            rel6 = (FrameLayout) rootView.findViewById(R.id.rel6);
            rel7 = (FrameLayout) rootView.findViewById(R.id.rel7);

            todayCircle1 = (ImageView) rootView.findViewById(R.id.imageView1);
            todayCircle2 = (ImageView) rootView.findViewById(R.id.imageView2);
            todayCircle3 = (ImageView) rootView.findViewById(R.id.imageView3);
            todayCircle4 = (ImageView) rootView.findViewById(R.id.imageView4);
            todayCircle5 = (ImageView) rootView.findViewById(R.id.imageView5);
            todayCircle6 = (ImageView) rootView.findViewById(R.id.imageView6);
            todayCircle7 = (ImageView) rootView.findViewById(R.id.imageView7);

            periodCircle1 = rootView.findViewById(R.id.periodDay1);
            periodCircle2 = rootView.findViewById(R.id.periodDay2);
            periodCircle3 = rootView.findViewById(R.id.periodDay3);
            periodCircle4 = rootView.findViewById(R.id.periodDay4);
            periodCircle5 = rootView.findViewById(R.id.periodDay5);
            periodCircle6 = rootView.findViewById(R.id.periodDay6);
            periodCircle7 = rootView.findViewById(R.id.periodDay7);

            ovul1 = rootView.findViewById(R.id.ovul1);
            ovul2 = rootView.findViewById(R.id.ovul2);
            ovul3 = rootView.findViewById(R.id.ovul3);
            ovul4 = rootView.findViewById(R.id.ovul4);
            ovul5 = rootView.findViewById(R.id.ovul5);
            ovul6 = rootView.findViewById(R.id.ovul6);
            ovul7 = rootView.findViewById(R.id.ovul7);
        }
    }

    /**
     * For the week holding today, returns today's getPersianDay and month name joined by a space.
     * For any other week, returns the month name of its fourth date (index 3), so a week that
     * crosses a month boundary is labelled by the month of its middle day. Because todayPosition
     * starts at 0, week 0 gets today's text until a bind finds today.
     */
    public String getMonthName(int week) {
        if (week == todayPosition) {
            return TodayHelper.getToday().getPersianDay() + " " + TodayHelper.getToday().getPersianMonthName();
        }
        return mDataset.get(week).weekDays.get(3).getPersianMonthName();
    }

    /**
     * A static value shared with every instance; it is 0 until handleToday binds the row
     * containing today.
     */
    public int getTodayPosition() {
        return todayPosition;
    }
}
