/*
 * Exercises the magazine search against the test server. The first test reaches SearchActivity
 * through the magazine and follows one card and one topic from the results. The second builds
 * SearchActivity directly and checks the stored history and its chips. Both use search, which
 * types a term, fires the field's own editor action and waits for the progress view to go.
 */
package android.padidar.madarsho.Activities;

import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends MagazineTestBase {

    @Test
    public void theMagazinesSearchShowsArticlesVideosAndTopicsAndATopicOpensItsSection() throws Exception {
        ContentActivity content = openMagazineFromTheIntro();
        content.findViewById(R.id.search_button).performClick();
        SearchActivity search = nextActivity(SearchActivity.class);
        RecyclerView results = search(search, "شیرده");
        assertEquals(Arrays.asList("نوزاد روزی چند بار شیر می‌خورد؟", "تغذیه مادر شیرده", "آغاز شیردهی", "وضعیت درست شیردهی", "شیردهی"),
                cardTitles(results));
        // While results are shown, the field stays and the history chips are hidden.
        assertTrue(isShown(search, R.id.searchEditText) && !isShown(search, R.id.recycler2));
        row(results, 1).findViewById(R.id.root).performClick();
        assertEquals(ContentDetailActivity.class.getName(), lastStartedIntent().getComponent().getClassName());

        // Row 4 is the topic, whose text opens its section instead of a detail page.
        row(results, 4).findViewById(R.id.text).performClick();
        CategoryUnloadedActivity section = nextActivity(CategoryUnloadedActivity.class);
        assertEquals("شیردهی", ((TextView) section.findViewById(R.id.headerText)).getText().toString());
        RecyclerView grid = section.findViewById(R.id.recycler);
        waitUntil("the section's items", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
    }

    private ActivityController<SearchActivity> searching;

    @After
    public void leaveTheSearch() {
        if (searching != null)
            searching.pause().stop().destroy();
    }

    @Test
    public void theHistoryKeepsTheLastSevenTermsOnceEachAndAChipSearchesItsTermAgain() {
        searching = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = searching.get();
        // Nine searches with the third term repeated last make eight distinct terms: the first is
        // dropped and the repeat keeps its earlier place, giving the seven asserted below.
        for (String term : new String[]{"آهن", "کلسیم", "یوگا", "خواب", "واکسن", "شیر", "قاعدگی", "وزن", "یوگا"})
            search(search, term);
        // The history is read after pause, when the test expects it written to the "lshp"
        // preferences; "null" is only the fallback if nothing was written.
        searching.pause();
        assertEquals("[\"کلسیم\",\"یوگا\",\"خواب\",\"واکسن\",\"شیر\",\"قاعدگی\",\"وزن\"]",
                SharedPreferencesHelper.GetString(search, "lshp", "terms", "null"));

        searching.resume();
        EditText field = search.findViewById(R.id.searchEditText);
        // Focus is cleared and taken again so the field gains focus afresh, which is when the
        // chips are expected to show.
        field.clearFocus();
        field.requestFocus();
        RecyclerView chips = search.findViewById(R.id.recycler2);
        assertTrue(chips.isShown());
        assertEquals(7, chips.getAdapter().getItemCount());
        // Chips follow the stored order, so row 1 is the second stored term, which the field must
        // then hold.
        row(chips, 1).findViewById(R.id.term).performClick();
        assertEquals("یوگا", field.getText().toString());
        RecyclerView results = search.findViewById(R.id.recycler);
        waitUntil("the chip's results", () -> results.getAdapter() != null && cardTitles(results).equals(Arrays.asList("یوگا برای مادران باردار")));
    }

    /** Types the text and presses the keyboard's search key; the results once they are shown. */
    private static RecyclerView search(SearchActivity search, String text) {
        EditText field = search.findViewById(R.id.searchEditText);
        field.requestFocus();
        // Robolectric keeps the activity's focused view apart from the window's.
        shadowOf(search).setCurrentFocus(field);
        field.setText(text);
        // Masking the IME options keeps only their action bits, so the field receives the same
        // action its keyboard key would send.
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        waitUntil("the results", () -> !isShown(search, R.id.progress));
        return search.findViewById(R.id.recycler);
    }
}
