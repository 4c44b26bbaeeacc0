/*
 * Walks the Q&A screens against the server's categories. A top category with subcategories opens
 * another category screen, and a subcategory opens the question list, which opens the question
 * with its answer. A second subcategory leads to an answer with a picture. A category with no
 * subcategories opens its questions directly, and one answer's link opens a content article.
 */
package android.padidar.madarsho.Activities;

import android.content.Intent;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static android.padidar.madarsho.Activities.Taps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QnaCategoryActivityTest extends AppTestBase {

    @Test
    public void theServersCategoriesLeadThroughASubcategoryToAQuestionAndItsAnswer() throws Exception {
        // The screens' buttons stay hidden in this build, so the categories screen is opened itself.
        final QnaCategoryActivity categories = start(QnaCategoryActivity.class, new Intent());
        waitUntil("the categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The top level is ready when the list shows exactly two categories.
                return ((RecyclerView) categories.findViewById(R.id.recycler)).getChildCount() == 2;
            }
        });
        assertTrue(visibleTexts(categories.findViewById(R.id.recycler)).contains("نوزاد"));

        tapText(categories.findViewById(R.id.recycler), "بارداری");
        // Tapping a category that has subcategories opens another QnaCategoryActivity, titled with
        // the tapped name.
        QnaCategoryActivity children = nextActivity(QnaCategoryActivity.class);
        assertEquals("بارداری", ((TextView) children.findViewById(R.id.topText)).getText().toString());

        tapText(children.findViewById(R.id.recycler), "تغذیه");
        QnaActivity questions = nextActivity(QnaActivity.class);
        assertEquals("تغذیه", ((TextView) questions.findViewById(R.id.topText)).getText().toString());

        tapText(questions.findViewById(R.id.recycler), "آیا خوردن ماهی در بارداری مجاز است؟");
        QnaItemActivity items = nextActivity(QnaItemActivity.class);
        // All visible texts of the answer screen are joined so the question and the answer can be
        // searched, and the failure message shows what was there.
        String shown = visibleTexts(items.findViewById(R.id.recycler));
        assertTrue(shown, shown.contains("سوال: آیا خوردن ماهی در بارداری مجاز است؟"));
        assertTrue(shown, shown.contains("بله، ماهی‌های کم‌جیوه هفته‌ای دو بار توصیه می‌شود."));

        // The earlier subcategory screen is still alive, so its list can be tapped again to open
        // another subcategory.
        tapText(children.findViewById(R.id.recycler), "عمومی");
        tapText(nextActivity(QnaActivity.class).findViewById(R.id.recycler), "سفر هوایی در بارداری خطر دارد؟");
        final QnaItemActivity withPicture = nextActivity(QnaItemActivity.class);
        waitUntil("the answer's picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView picture = withPicture.findViewById(R.id.image);
                return picture != null && picture.getDrawable() != null;
            }
        });

        tapText(categories.findViewById(R.id.recycler), "نوزاد");
        // This category opens QnaActivity directly, with no subcategory screen in between.
        tapText(nextActivity(QnaActivity.class).findViewById(R.id.recycler), "نوزاد چند ساعت در روز می‌خوابد؟");
        tapText(nextActivity(QnaItemActivity.class).findViewById(R.id.recycler), "لینک");
        final ContentDetailActivity article = nextActivity(ContentDetailActivity.class);
        waitUntil("the linked article", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole window's texts are searched, because the article's title may sit
                // outside any one list.
                return visibleTexts(article.getWindow().getDecorView()).contains("خواب ایمن نوزاد");
            }
        });
    }
}
