/*
 * Exercises two tools that ordinary taps on the screens do not point to, using Robolectric's
 * shadows. The first test fills in the launcher's date dialog. It then taps the logo and advances
 * the paused main looper by hand to catch the name view at full opacity before it turns
 * transparent again. The second test opens the magazine as a guest, walks its tabs to the about-us
 * page, and checks that a long press there empties the "c-parent" preferences.
 */
package android.padidar.madarsho.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.Fragments.MadarshoAboutUsFragment;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HiddenToolsTest extends AppTestBase {

    @Test
    public void theLauncherCountsDaysOnAPersianDateAndItsLogoShowsTheNameForASecond() throws Exception {
        final Activity splash = startLauncher();
        splash.findViewById(R.id.dateutil).performClick();
        // getLatestDialog gives the dialog the date button just opened, so both fields are filled
        // before OK is pressed.
        Dialog calculator = ShadowDialog.getLatestDialog();
        ((EditText) calculator.findViewById(R.id.dateEditText)).setText("1398-12-25");
        ((EditText) calculator.findViewById(R.id.howManyDays)).setText("10");
        calculator.findViewById(R.id.okButton).performClick();
        // The expected year shows the count crossing into 1399: starting from day 25 of month 12,
        // ten days give day 6 only if that month has 29 days (4 days reach 29, 6 remain).
        assertEquals("6 \u0641\u0631\u0648\u0631\u062f\u06cc\u0646 1399",
                ((TextView) calculator.findViewById(R.id.resultTextView)).getText().toString());

        final View name = splash.findViewById(R.id.revealText);
        splash.findViewById(R.id.logoImage).performClick();
        // Half a second of main-looper time runs the reveal's pending work, and at that point the
        // name must be fully opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, name.getAlpha(), 0f);
        waitUntil("the name hidden again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getAlpha() == 0f;
            }
        });
    }

    @Test
    public void aLongPressOnTheAboutUsSettingsClearsTheContentCache() throws Exception {
        final ContentActivity content = MagazineTestBase.openMagazineFromTheIntro();
        final SmartTabLayout tabs = (SmartTabLayout) content.findViewById(R.id.stickySmartTab);
        waitUntil("the tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabAt(0) != null;
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        // Checking that the cache is filled first keeps the final emptiness check from passing
        // when nothing was ever cached.
        assertFalse("the launcher cached the constants", app.getSharedPreferences("c-parent", Context.MODE_PRIVATE).getAll().isEmpty());

        // The loop walks the tabs until getTabAt returns null and clicks each tab whose title
        // holds the escaped word.
        for (int i = 0; tabs.getTabAt(i) != null; i++)
            if (((TextView) tabs.getTabAt(i)).getText().toString().contains("\u062f\u0631\u0628\u0627\u0631\u0647"))
                tabs.getTabAt(i).performClick();
        // A one-element array lets the anonymous Callable hand the found view out, because it can
        // only capture effectively final locals.
        final View[] aboutUs = new View[1];
        waitUntil("the about-us page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown keeps only an about-us fragment whose view is actually on screen, so a
                // page that exists but is hidden is skipped.
                for (Fragment page : content.getSupportFragmentManager().getFragments())
                    if (page instanceof MadarshoAboutUsFragment && page.getView() != null && page.getView().isShown())
                        aboutUs[0] = page.getView();
                return aboutUs[0] != null;
            }
        });
        aboutUs[0].findViewById(R.id.settings_button).performLongClick();
        assertEquals("Cache Invalidated", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("c-parent", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
