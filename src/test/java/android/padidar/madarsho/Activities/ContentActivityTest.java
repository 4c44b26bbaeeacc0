package android.padidar.madarsho.Activities;

import android.content.Intent;
import android.padidar.madarsho.R;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContentActivityTest extends MagazineTestBase {

    @Test
    public void theIntroContentButtonOpensTheMagazineWhoseSectionTitleOpensItsCategory() throws Exception {
        ContentActivity content = openMagazineFromTheIntro();
        RecyclerView sections = shownList(content, R.id.viewpager);
        assertEquals(Arrays.asList("درباره ما", "", "سلامت زنان", "نوزاد", "بارداری"), tabTitles(content));
        assertEquals(4, ((ViewPager) content.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(visibleTexts(row(sections, 1)).startsWith("تازه‌ها\nهمه\nنرمش‌های کمردرد"));

        View nutrition = row(sections, 2);
        assertEquals(Arrays.asList("صبحانه مناسب برای مادر باردار", "خوراکی‌هایی که باید کنار بگذارید", "کلسیم و استخوان‌های جنین", "آهن در بارداری"),
                cardTitles((RecyclerView) nutrition.findViewById(R.id.recycler)));
        nutrition.findViewById(R.id.allText).performClick();
        CategoryActivity category = nextActivity(CategoryActivity.class);
        assertEquals("1", category.getIntent().getStringExtra("wantedTabId"));
        RecyclerView grid = shownList(category, R.id.viewpager);
        assertEquals(Arrays.asList("ورزش و تحرک", "تغذیه در بارداری", "تازه‌ها", "گام به گام بارداری", "تمامی موضوعات"), tabTitles(category));
        assertEquals("تغذیه در بارداری", tabTitles(category).get(((ViewPager) category.findViewById(R.id.viewpager)).getCurrentItem()));
        waitUntil("the category's own page", () -> grid.getAdapter().getItemCount() == 4);

        content.findViewById(R.id.settings_button).performClick();
        Intent settings = lastStartedIntent();
        assertEquals(Splash.class.getName(), settings.getComponent().getClassName());
        assertEquals("content", settings.getStringExtra("callingActivity"));
    }
}
