/*
 * Covers the magazine screen: its tabs and section rows, liked articles, the register prompt after
 * reading, sharing, and entry from the main screen by a signed-in reader. Likes are checked as a
 * list of ids stored under "likeds" in the "lpar" preferences. Tests that pause, stop and resume
 * the activity themselves keep its ActivityController in magazine, so that leaveTheMagazine can
 * tear it down after each test. sharedText checks that the chooser wraps a send intent and returns
 * the text being shared.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.LocalLiker;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentActivityTest extends MagazineTestBase {

    @Test
    public void theIntroContentButtonOpensTheMagazineWhoseSectionTitleOpensItsCategory() throws Exception {
        ContentActivity content = openMagazineFromTheIntro();
        RecyclerView sections = shownList(content, R.id.viewpager);
        assertEquals(Arrays.asList("درباره ما", "\u2764", "سلامت زنان", "نوزاد", "بارداری"), tabTitles(content));
        // Index 4 is the last of the five tab titles, so the magazine opens on that tab.
        assertEquals(4, ((ViewPager) content.findViewById(R.id.viewpager)).getCurrentItem());
        // visibleTexts joins a row's texts with newlines. The newest row therefore begins with its
        // title, the "all" label and the title of its first card.
        assertTrue(visibleTexts(row(sections, 1)).startsWith("تازه‌ها\nهمه\nنرمش‌های کمردرد"));

        View nutrition = row(sections, 2);
        assertEquals(Arrays.asList("صبحانه مناسب برای مادر باردار", "خوراکی‌هایی که باید کنار بگذارید", "کلسیم و استخوان‌های جنین", "آهن در بارداری"),
                cardTitles((RecyclerView) nutrition.findViewById(R.id.recycler)));
        // Pressing "all" on the nutrition row opens the category screen for tab "1", with that
        // section's tab selected. Its grid holds the same four cards.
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

    @Test
    public void theSlideshowSectionComesFirstAndEachSectionTypeGetsItsKindOfRow() {
        RecyclerView sections = shownList(start(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)), R.id.viewpager);
        // The server sends the newest (type 2), step by step (3), nutrition (1) and exercise (2).
        Integer[] rows = new Integer[sections.getAdapter().getItemCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = sections.getAdapter().getItemViewType(i);
        // The four sections become five rows. The step-by-step section is pulled to the top as the
        // slideshow row (view type 1). Then come newest (3), nutrition (0) and exercise (3), and
        // the promotion row (2) comes last, as row 4 in the sharing test. Both sections of server
        // type 2 get row type 3.
        assertEquals(Arrays.asList(1, 3, 0, 3, 2), Arrays.asList(rows));
        // The slideshow row's own pager holds three pages.
        assertEquals(3, ((ViewPager) row(sections, 0).findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("ورزش و تحرک", ((TextView) row(sections, 3).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aLikedArticleIsShownUnderItsSectionInTheHeartTabWhoseTitleOpensTheSection() throws Exception {
        ContentActivity content = openMagazineFromTheIntro();
        ContentDetailActivity detail = openTheIronArticle(content);
        waitUntil("the article's toolbar", () -> isShown(detail, R.id.toolbar));
        detail.findViewById(R.id.like_button).performClick();
        assertEquals(R.drawable.ic_favorite_darkred_24dp,
                shadowOf(((ImageView) detail.findViewById(R.id.like_button)).getDrawable()).getCreatedFromResId());
        // Liking article 611 changes the button's drawable and stores the id list "[611]".
        assertEquals("[611]", SharedPreferencesHelper.GetString(detail, "lpar", "likeds", "null"));

        ((ViewPager) content.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Index 1 is the heart tab, the second title in the tab list.
        RecyclerView liked = shownList(content, R.id.viewpager);
        View section = row(liked, 0);
        // The liked row shows the section title, the "all" label and only the one liked article,
        // followed by a trailing newline.
        assertEquals("تغذیه در بارداری\nهمه\nآهن در بارداری\n", visibleTexts(section));
        section.findViewById(R.id.text).performClick();
        // From the heart tab, the section title opens CategoryUnloadedActivity, not
        // CategoryActivity. Its grid still loads all four of the section's items.
        CategoryUnloadedActivity category = nextActivity(CategoryUnloadedActivity.class);
        assertEquals("تغذیه در بارداری", ((TextView) category.findViewById(R.id.headerText)).getText().toString());
        RecyclerView grid = category.findViewById(R.id.recycler);
        waitUntil("the section's items", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
    }

    /**
     * Set only by tests that build the activity themselves, so it is null for the other tests.
     */
    private ActivityController<ContentActivity> magazine;

    @After
    public void leaveTheMagazine() {
        // The null check keeps this teardown from failing after tests that never set magazine.
        if (magazine != null)
            magazine.pause().stop().destroy();
    }

    @Test
    public void likesAreKeptByIdAndTheHeartTabFetchesThemAgainWhenTheMagazineComesBack() throws Exception {
        magazine = Robolectric.buildActivity(ContentActivity.class).setup();
        ((ViewPager) magazine.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Before any like, the heart tab shows its empty-state text.
        waitUntil("the empty heart tab", () -> shownPageView(magazine.get()) != null && isShown(shownPageView(magazine.get()), R.id.nothingText));

        // The magazine is paused and stopped while article screens are started over it, as if it
        // sat behind them.
        magazine.pause().stop();
        // Each like press toggles one id: 611 in, 612 in, then 611 out. That leaves "[612]".
        toggleLike(611);
        toggleLike(612);
        toggleLike(611);
        assertEquals("[612]", SharedPreferencesHelper.GetString(RuntimeEnvironment.getApplication(), "lpar", "likeds", "null"));
        forgetTheLikes();
        // After forgetTheLikes, getLikeds must still return 612, read back as a long from the
        // stored list.
        assertEquals(Arrays.asList(612L), LocalLiker.getInstance(RuntimeEnvironment.getApplication()).getLikeds());

        // Coming back to the magazine must fetch the heart tab again, so the liked article shows
        // and the empty text hides.
        magazine.start().resume().postResume();
        RecyclerView liked = shownList(magazine.get(), R.id.viewpager);
        waitUntil("the liked article", () -> visibleTexts(liked).contains("کلسیم و استخوان‌های جنین"));
        assertFalse(isShown(shownPageView(magazine.get()), R.id.nothingText));
    }

    @Test
    public void aReaderWithoutAccountIsAskedToRegisterOnComingBackFromEveryTenthArticle() {
        // The read counter "rc" in "enc-par" starts at 9, so reading one more article makes the
        // tenth one.
        SharedPreferencesHelper.SetString(RuntimeEnvironment.getApplication(), "enc-par", "rc", "9");
        magazine = Robolectric.buildActivity(ContentActivity.class).setup();
        // No prompt appears on the first start, before that tenth article is read.
        assertNull(ShadowDialog.getLatestDialog());

        magazine.pause().stop();
        ContentDetailActivity detail = start(ContentDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentDetailActivity.class)
                .putExtra("contentId", "611"));
        waitUntil("the article's toolbar", () -> isShown(detail, R.id.toolbar));
        magazine.start().resume().postResume();
        Dialog nudge = ShadowDialog.getLatestDialog();
        assertTrue(nudge.isShowing());
        // The register prompt lists five rows.
        assertEquals(5, ((RecyclerView) nudge.findViewById(R.id.registerRecycler)).getAdapter().getItemCount());
        nudge.findViewById(R.id.RegisterButton).performClick();
        // Pressing register closes the prompt and starts Splash, marked as called from "content".
        assertFalse(nudge.isShowing());
        Intent register = lastStartedIntent();
        assertEquals(Splash.class.getName(), register.getComponent().getClassName());
        assertEquals("content", register.getStringExtra("callingActivity"));
    }

    private static void toggleLike(long id) {
        ContentDetailActivity detail = start(ContentDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentDetailActivity.class)
                .putExtra("contentId", String.valueOf(id)));
        waitUntil("the article's toolbar", () -> isShown(detail, R.id.toolbar));
        detail.findViewById(R.id.like_button).performClick();
    }

    @Test
    public void anArticleIsSharedAsItsLinkOnTheSiteAndTheLastRowSharesTheAppAndOpensTheSocialPages() throws Exception {
        ContentActivity content = openMagazineFromTheIntro();
        RecyclerView sections = shownList(content, R.id.viewpager);
        // Card 3 of the nutrition row (row 2) is the iron article, which has id 611.
        row((RecyclerView) row(sections, 2).findViewById(R.id.recycler), 3).findViewById(R.id.root).performClick();
        ContentDetailActivity detail = nextActivity(ContentDetailActivity.class);
        waitUntil("the article's toolbar", () -> isShown(detail, R.id.toolbar));
        detail.findViewById(R.id.share_button).performClick();
        assertEquals("http://127.0.0.1:" + server.port() + "/content/611", sharedText(lastStartedIntent()));
        assertTrue(get("http://127.0.0.1:" + server.port() + "/content/611").contains("<h1>آهن در بارداری</h1>"));

        View promotion = row(sections, 4);
        assertFalse(promotion.findViewById(R.id.youtube).isShown());
        promotion.findViewById(R.id.share).performClick();
        assertTrue(sharedText(lastStartedIntent()).endsWith("market://details?id=com.padidar.madarsho"));
        promotion.findViewById(R.id.telegram).performClick();
        Intent telegram = lastStartedIntent();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("t.me", telegram.getData().getHost());

        ((ViewPager) content.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Tab 0 is the about tab. Its page is looked up only once it exists.
        waitUntil("the about tab", () -> shownPageView(content) != null);
        shownPageView(content).findViewById(R.id.shareUs).performClick();
        assertTrue(sharedText(lastStartedIntent()).endsWith("market://details?id=com.padidar.madarsho"));
    }

    @Test
    public void aSignedInReaderComesFromTheMainScreenAndIsOfferedYoutubeOnceTheServerPromotesIt() throws Exception {
        signIn("magazine-reader@example.com", 1, 70);
        startLauncher();
        MainActivity main = nextActivity(MainActivity.class);
        // The YouTube button depends on the "MadarshoChangesisForeignPromoted" flag in "parent"
        // being "true", so the test waits for the server to set it.
        waitUntil("the server's foreign promotion", () -> SharedPreferencesHelper.GetString(main, "parent", "MadarshoChangesisForeignPromoted", "").equals("true"));
        main.findViewById(R.id.profileButton).performClick();
        ContentActivity content = nextActivity(ContentActivity.class);
        View promotion = row(shownList(content, R.id.viewpager), 4);
        assertTrue(promotion.findViewById(R.id.youtube).isShown());
        promotion.findViewById(R.id.youtube).performClick();
        assertEquals("www.youtube.com", lastStartedIntent().getData().getHost());

        content.findViewById(R.id.settings_button).performClick();
        // For a reader who came from MainActivity, settings leads back there.
        assertEquals(MainActivity.class.getName(), lastStartedIntent().getComponent().getClassName());
    }

    /** The text handed to the share sheet. */
    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
