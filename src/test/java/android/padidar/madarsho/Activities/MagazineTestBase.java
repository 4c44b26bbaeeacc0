package android.padidar.madarsho.Activities;

import android.app.Activity;
import android.content.Intent;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.JadidChecker;
import android.padidar.madarsho.Utility.LocalLiker;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the magazine's tests: opening it as a reader without an account and finding its lists. */
abstract class MagazineTestBase extends AppTestBase {

    /**
     * The liked ids and the ids of new content live in statics that AppTestBase does not know of;
     * a new process starts without them.
     */
    @Before
    public void forgetTheLikes() throws Exception {
        Field instance = LocalLiker.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        Field newIds = JadidChecker.class.getDeclaredField("mContentIds");
        newIds.setAccessible(true);
        newIds.set(null, new ArrayList<Long>());
    }

    /** A reader without an account taps the intro's content button. */
    static ContentActivity openMagazineFromTheIntro() throws Exception {
        final Activity splash = startLauncher();
        waitUntil("the intro's buttons", () -> isShown(splash, R.id.login) && isShown(splash, R.id.register));
        splash.findViewById(R.id.madarane).performClick();
        return nextActivity(ContentActivity.class);
    }

    /** Taps the fourth card of the home's nutrition row (the iron article) and opens its detail screen. */
    static ContentDetailActivity openTheIronArticle(ContentActivity content) {
        RecyclerView nutrition = row(shownList(content, R.id.viewpager), 2).findViewById(R.id.recycler);
        row(nutrition, 3).findViewById(R.id.root).performClick();
        return nextActivity(ContentDetailActivity.class);
    }

    /** The list shown on the current page of a pager of fragments, once it has its adapter. */
    static RecyclerView shownList(Activity activity, int pagerId) {
        final ViewPager pager = activity.findViewById(pagerId);
        waitUntil("the page's list", () -> listOf(pager) != null && listOf(pager).getAdapter() != null);
        return listOf(pager);
    }

    static boolean isShown(View view, int id) {
        return view.findViewById(id) != null && view.findViewById(id).isShown();
    }

    /** The view of the page a pager of fragments shows. */
    static View shownPageView(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        if (pager.getAdapter() == null)
            return null;
        Fragment page = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem());
        return page == null ? null : page.getView();
    }

    private static RecyclerView listOf(ViewPager pager) {
        if (pager.getAdapter() == null)
            return null;
        Fragment page = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem());
        return page == null || page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.recycler);
    }

    /** The page (article, video or slideshow) that the detail screen shows, once it has its pages. */
    static View shownDetailPage(final ContentDetailActivity detail) {
        waitUntil("the detail's pages", () -> detailPager(detail) != null && detailPager(detail).getAdapter() != null
                && ((FragmentPagerItemAdapter) detailPager(detail).getAdapter()).getPage(detailPager(detail).getCurrentItem()) != null
                && ((FragmentPagerItemAdapter) detailPager(detail).getAdapter()).getPage(detailPager(detail).getCurrentItem()).getView() != null);
        return ((FragmentPagerItemAdapter) detailPager(detail).getAdapter()).getPage(detailPager(detail).getCurrentItem()).getView();
    }

    static ViewPager detailPager(ContentDetailActivity detail) {
        Fragment pages = detail.getSupportFragmentManager().findFragmentById(R.id.detailContainer);
        return pages == null || pages.getView() == null ? null : (ViewPager) pages.getView().findViewById(R.id.viewPager);
    }

    /** The titles of a pager's tabs, in the order they stand. */
    static List<String> tabTitles(Activity activity) {
        SmartTabLayout tabs = activity.findViewById(R.id.stickySmartTab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount(); i++)
            titles.add(((TextView) tabs.getTabAt(i)).getText().toString());
        return titles;
    }

    /** The row at this position of a list, scrolled into view. */
    static View row(final RecyclerView list, final int position) {
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the cards a list holds, in its order. */
    static List<String> cardTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(list, i).findViewById(R.id.text)).getText().toString());
        return titles;
    }

    /** The intent of the last screen started, as another app (share sheet, browser) would get it. */
    static Intent lastStartedIntent() {
        Intent last = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            last = intent;
        return last;
    }
}
