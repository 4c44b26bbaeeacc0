/*
 * Checks the author screen that is reached from an article. The test opens the magazine from the
 * intro and opens the iron article. It waits for the article's author card and clicks it. It then
 * asserts the author's name, description, caption and seven works split over two lists. Last, it
 * follows the contact link and one work card. text reads the content of a TextView found by id
 * under any root view.
 */
package android.padidar.madarsho.Activities;

import android.content.Intent;
import android.padidar.madarsho.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AuthorActivityTest extends MagazineTestBase {

    @Test
    public void theArticlesAuthorCardOpensTheirBioContactLinkAndWorks() throws Exception {
        ContentActivity content = openMagazineFromTheIntro();
        View article = shownDetailPage(openTheIronArticle(content));
        waitUntil("the author's card", () -> text(article, R.id.authorText).equals("دکتر سارا رضایی"));
        article.findViewById(R.id.authorContainer).findViewById(R.id.root).performClick();

        AuthorActivity author = nextActivity(AuthorActivity.class);
        assertEquals("دکتر سارا رضایی", text(author.getWindow().getDecorView(), R.id.authorText));
        assertEquals("متخصص تغذیه", text(author.getWindow().getDecorView(), R.id.authorDescText));
        RecyclerView works = author.findViewById(R.id.recycler);
        RecyclerView moreWorks = author.findViewById(R.id.recycler2);
        // Each adapter is checked for null before it is counted, because the lists are filled
        // after the screen starts. Four works plus three works give the seven named in the
        // description.
        waitUntil("the author's seven works in two rows", () -> works.getAdapter() != null && moreWorks.getAdapter() != null
                && works.getAdapter().getItemCount() == 4 && moreWorks.getAdapter().getItemCount() == 3);
        assertEquals("نوشته شده توسط دکتر سارا رضایی", text(author.getWindow().getDecorView(), R.id.othersText));

        author.findViewById(R.id.contactText).performClick();
        Intent contact = lastStartedIntent();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        // Only the path of the contact link is compared, so this test leaves the link's host free.
        assertEquals("/authors/2", contact.getData().getPath());
        row(works, 0).findViewById(R.id.root).performClick();
        // The first work in the upper list opens an article screen, which is checked by its
        // component class name.
        assertEquals(ContentDetailActivity.class.getName(), lastStartedIntent().getComponent().getClassName());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
