/*
 * Covers the article screen. An article is paged among its section's items, shows its author,
 * related items and an in-text link that opens another article. A video's picture starts the
 * player, and a slideshow shows its slides. A font size chosen in a dialog is stored and applied
 * to the text. text reads a TextView's content by id.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentDetailActivityTest extends MagazineTestBase {

    @Test
    public void aCardOpensTheArticleAmongItsSectionWithItsAuthorRelatedItemsAndInTextLinks() throws Exception {
        ContentActivity content = openMagazineFromTheIntro();
        ContentDetailActivity detail = openTheIronArticle(content);
        View article = shownDetailPage(detail);
        // Four pages match the nutrition row's four cards, so the pager holds the whole section
        // around the chosen article.
        assertEquals(4, detailPager(detail).getAdapter().getCount());
        assertTrue(isShown(detail, R.id.toolbar));
        assertEquals("آهن در بارداری", text(article, R.id.header));
        assertEquals("تغذیه", text(article, R.id.surtitle));
        assertEquals("تغذیه در بارداری", text(article, R.id.sectionText));
        assertTrue(text(article, R.id.text).startsWith("حجم خون مادر در بارداری"));
        assertTrue(text(article, R.id.text).contains("گوشت قرمز، عدس"));
        waitUntil("the author's card", () -> text(article, R.id.authorText).equals("دکتر سارا رضایی"));
        RecyclerView related = article.findViewById(R.id.relatedRecycler);
        // Three related items are the rest of the four-item section, as the wait description says.
        waitUntil("the rest of the section", () -> related.getAdapter() != null && related.getAdapter().getItemCount() == 3);

        Spanned linked = (Spanned) ((TextView) article.findViewById(R.id.text)).getText();
        // Clicking the first clickable span in the body opens a new article screen on the linked
        // article.
        linked.getSpans(0, linked.length(), ClickableSpan.class)[0].onClick(article.findViewById(R.id.text));
        ContentDetailActivity linkedDetail = nextActivity(ContentDetailActivity.class);
        assertEquals("کلسیم و استخوان‌های جنین", text(shownDetailPage(linkedDetail), R.id.header));
    }

    @Test
    public void aVideoCardOpensAmongItsSectionAndItsPictureStartsThePlayer() throws Exception {
        ContentActivity content = openMagazineFromTheIntro();
        RecyclerView newest = row(shownList(content, R.id.viewpager), 1).findViewById(R.id.recycler);
        row(newest, 0).findViewById(R.id.root).performClick();
        ContentDetailActivity detail = nextActivity(ContentDetailActivity.class);
        View video = shownDetailPage(detail);
        // The video opens among three pages, and its section label reads exercise even though its
        // card came from the newest row.
        assertEquals(3, detailPager(detail).getAdapter().getCount());
        assertEquals("نرمش‌های کمردرد", text(video, R.id.header));
        assertEquals("ورزش و تحرک", text(video, R.id.sectionText));

        video.findViewById(R.id.imageHolder).performClick();
        ContentVideoActivity player = nextActivity(ContentVideoActivity.class);
        // The player is given an address built from the test server's port and the content id 623.
        assertEquals("http://127.0.0.1:" + server.port() + "/videos/623.mp4",
                shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void theSlideshowShowsItsCoverAndEverySlide() throws Exception {
        ContentActivity content = openMagazineFromTheIntro();
        ViewPager slides = row(shownList(content, R.id.viewpager), 0).findViewById(R.id.viewPager);
        // The slides are matched by header rather than by child index, so the click reaches the
        // wanted cover whichever child holds it.
        for (int i = 0; i < slides.getChildCount(); i++)
            if (text(slides.getChildAt(i), R.id.header).equals("نکته‌های کوتاه بارداری"))
                slides.getChildAt(i).performClick();
        ContentDetailActivity detail = nextActivity(ContentDetailActivity.class);
        View slideshow = shownDetailPage(detail);
        assertEquals("نکته‌های کوتاه بارداری", text(slideshow, R.id.header));
        // Opened, the slideshow pages through four slides.
        assertEquals(4, ((ViewPager) slideshow.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void theChosenFontSizeIsKeptAndAppliedToTheArticle() {
        ContentDetailActivity detail = start(ContentDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentDetailActivity.class)
                .putExtra("contentId", "612").putExtra("hideHome", "true"));
        View article = shownDetailPage(detail);
        detail.findViewById(R.id.font_button).performClick();
        Dialog fontSize = ShadowDialog.getLatestDialog();
        ((AppCompatSeekBar) fontSize.findViewById(R.id.mSeekbar)).setProgress(100);
        fontSize.findViewById(R.id.okButton).performClick();
        assertEquals("22.0", SharedPreferencesHelper.GetString(detail, "f-parent", "fontsize", "null"));
        assertEquals(22f * detail.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) article.findViewById(R.id.text)).getTextSize(), 0.01f);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
