package android.padidar.madarsho.Activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.padidar.madarsho.Fragments.PregnantLandingFragment;
import android.padidar.madarsho.Fragments.TtcLandingFragmentNew;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TodayHelper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class RegisterTest extends Screens {

    @Test
    public void aPregnantWomanRegistersWithHerLastPeriodAndReachesThePregnancyHome() throws Exception {
        Activity splash = startLauncher();
        waitUntil("the intro buttons", () -> isShown(splash, R.id.register));
        splash.findViewById(R.id.register).performClick();
        RegisterZeroLevel zero = leave(splash, RegisterZeroLevel.class);
        RegisterFirstLevel first = leave(zero, RegisterFirstLevel.class);

        EditText email = first.findViewById(R.id.email);
        email.requestFocus();
        email.setText("pregnant@example.com");
        ((EditText) first.findViewById(R.id.password)).requestFocus();
        ((EditText) first.findViewById(R.id.password)).setText(PASSWORD);
        waitUntil("the mail to be found free", () -> first.findViewById(R.id.tick).getAlpha() == 1f);
        first.findViewById(R.id.pregnantButton).performClick();
        first.findViewById(R.id.nextButton).performClick();

        RegisterSecondLevel second = leave(first, RegisterSecondLevel.class);
        waitUntil("the last period choice", () -> second.findViewById(R.id.getLmp) != null && second.findViewById(R.id.getLmp).hasOnClickListeners());
        second.findViewById(R.id.getLmp).performClick();
        waitUntil("the date picker", () -> second.getFragmentManager().findFragmentByTag("tag1") != null);
        DialogFragment picker = (DialogFragment) second.getFragmentManager().findFragmentByTag("tag1");
        clickText(picker.getView(), "تایید");
        second.findViewById(R.id.nextButton).performClick();
        waitUntil("height and weight", () -> second.findViewById(R.id.recycler1) != null && ((android.support.v7.widget.RecyclerView) second.findViewById(R.id.recycler1)).getAdapter() != null);
        second.findViewById(R.id.nextButton).performClick();

        MainActivity main = leave(second, MainActivity.class);
        waitUntil("the pregnancy home", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PregnantLandingFragment);
        JsonObject stored = server.store().user("pregnant@example.com");
        assertEquals(1, stored.get("status").getAsInt());
        assertEquals(TodayHelper.getToday().addPersianDateToClone(Calendar.DAY_OF_YEAR, -28).toString(), stored.get("lastPeriod").getAsString());
        System.out.println("STORED " + stored);
    }


    @Test
    public void aWomanTrackingHerPeriodsRegistersHerCycleAndLastPeriodAndReachesTheCycleHome() throws Exception {
        Activity splash = startLauncher();
        waitUntil("the intro buttons", () -> isShown(splash, R.id.register));
        splash.findViewById(R.id.register).performClick();
        RegisterZeroLevel zero = leave(splash, RegisterZeroLevel.class);
        RegisterFirstLevel first = leave(zero, RegisterFirstLevel.class);

        EditText email = first.findViewById(R.id.email);
        email.requestFocus();
        email.setText("cycle@example.com");
        ((EditText) first.findViewById(R.id.password)).requestFocus();
        ((EditText) first.findViewById(R.id.password)).setText(PASSWORD);
        waitUntil("the mail to be found free", () -> first.findViewById(R.id.tick).getAlpha() == 1f);
        first.findViewById(R.id.ttcButton).performClick();
        first.findViewById(R.id.nextButton).performClick();

        RegisterSecondLevel second = leave(first, RegisterSecondLevel.class);
        final RecyclerView cycle = second.findViewById(R.id.recycler);
        waitUntil("the cycle picker", () -> cycle.getChildCount() > 0);
        String cycleShown = centredText(cycle);
        System.out.println("CYCLE " + cycleShown);
        second.findViewById(R.id.nextButton).performClick();
        waitUntil("the last period", () -> second.findViewById(R.id.checkbox) != null);
        System.out.println("TEXTS " + visibleTexts(second.getWindow().getDecorView()));
        ((CheckBox) second.findViewById(R.id.checkbox)).performClick();
        second.findViewById(R.id.nextButton).performClick();
        waitUntil("height and weight", () -> second.findViewById(R.id.recycler1) != null && ((RecyclerView) second.findViewById(R.id.recycler1)).getAdapter() != null);
        second.findViewById(R.id.nextButton).performClick();

        MainActivity main = leave(second, MainActivity.class);
        waitUntil("the cycle home", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TtcLandingFragmentNew);
        JsonObject stored = server.store().user("cycle@example.com");
        System.out.println("STORED " + stored);
    }

    /** The number the picker shows in its middle, where it is read. */
    static String centredText(RecyclerView picker) {
        View centred = picker.findChildViewUnder(picker.getWidth() / 2f, picker.getHeight() / 2f);
        return ((TextView) centred.findViewById(R.id.textView)).getText().toString();
    }
}
