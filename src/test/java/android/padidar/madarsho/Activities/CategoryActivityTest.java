/*
 * Drives the category screen of the tab whose id is "1". One test pages through a section's grid.
 * The other lists every section and jumps to one of them. openCategory builds the launch intent
 * with the tab id and the section name as extras, then starts the screen.
 */
package android.padidar.madarsho.Activities;

import android.content.Intent;
import android.padidar.madarsho.R;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class CategoryActivityTest extends MagazineTestBase {

    @Test
    public void theGridLoadsTheNextPageAfterTheLastIdAndOpensAgainFromTheNewest() {
        RecyclerView grid = shownList(openCategory("تازه‌ها"), R.id.viewpager);
        // The 22 rows are the tab's six items plus a first page of twenty, as the wait description
        // states.
        waitUntil("the tab's six and the first page of twenty", () -> grid.getAdapter().getItemCount() == 22);
        // Binding row 21, the last row, is what brings in the next page here. Going from 22 to 26
        // rows means that page held four items.
        row(grid, 21);
        waitUntil("the page after the last id", () -> grid.getAdapter().getItemCount() == 26);
        assertEquals("سه ماهه اول در یک نگاه", ((TextView) row(grid, 25).findViewById(R.id.text)).getText().toString());

        // Opening the same category again must start over from the first page, so the count is
        // back at 22 and not 26.
        RecyclerView again = shownList(openCategory("تازه‌ها"), R.id.viewpager);
        waitUntil("the first page again", () -> again.getAdapter().getItemCount() == 22);
    }

    @Test
    public void allTopicsListsTheTabsSectionsAndATopicOpensItsPage() {
        CategoryActivity category = openCategory("تمامی موضوعات");
        RecyclerView topics = shownList(category, R.id.viewpager);
        assertEquals(Arrays.asList("گام به گام بارداری", "تازه‌ها", "تغذیه در بارداری", "ورزش و تحرک"), cardTitles(topics));
        // Index 3 is the fourth title in the list asserted above, so the pager's current tab must
        // become that topic's tab.
        row(topics, 3).findViewById(R.id.text).performClick();
        waitUntil("the topic's page", () -> tabTitles(category).get(((ViewPager) category.findViewById(R.id.viewpager)).getCurrentItem()).equals("ورزش و تحرک"));
    }

    /** The pregnancy tab's category screen, as a section title opens it. */
    private static CategoryActivity openCategory(String sectionName) {
        return start(CategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("wantedTabId", "1").putExtra("selectedSectionName", sectionName));
    }
}
