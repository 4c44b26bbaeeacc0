/*
 * Checks the contact page that WebActivity opens from the about tab of ContentActivity. The page
 * must load from the replacement server with a t=false query and the saved session cookie.
 * Same-site links must load in the page, while a share link goes to a chooser. HTTP authentication
 * is answered only for the server's host. contactPage is the shared walk from the articles screen
 * to the web screen, reached either from a signed-in home or from the magazine without an account.
 */
package android.padidar.madarsho.Activities;

import android.content.Intent;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.padidar.madarsho.Activities.Taps.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTestBase {

    @Test
    public void theAboutTabsContactPageLoadsFromTheServerWithTheSavedCookieAndItsSocialLinkGoesToTheShareSheet() throws Exception {
        signIn("reader@example.com", 1, 70);
        // The cookie is saved before any screen opens, as a header value with attributes; the
        // WebView's cookie store must end up holding only its name and value.
        SecurityService.getInstance().SetCookie(RuntimeEnvironment.getApplication(), "SESS7=opaque; path=/; HttpOnly");
        final MainActivity main = (MainActivity) openSignedInHome().getActivity();
        main.findViewById(R.id.profileButton).performClick();
        // The profile button opens ContentActivity, and contactPage walks from there to the web
        // screen.
        WebActivity web = contactPage(nextActivity(ContentActivity.class));

        String base = "http://127.0.0.1:" + server.port();
        WebView page = (WebView) web.findViewById(R.id.webView);
        // Both page addresses in this test carry the query t=false, this one and the team page
        // below.
        assertEquals(base + "/contactus?t=false", shadowOf(page).getLastLoadedUrl());
        assertEquals("SESS7=opaque", CookieManager.getInstance().getCookie(base));
        // The loaded URL is fetched again directly, to confirm that the server serves the expected
        // heading at that address.
        assertTrue(get(shadowOf(page).getLastLoadedUrl()).contains("<h1>ارتباط با ما</h1>"));

        // The person taps the page's links: one to another page of the site, then a social one.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "/aboutus/team");
        assertEquals(base + "/aboutus/team?t=false", shadowOf(page).getLastLoadedUrl());
        assertTrue(get(shadowOf(page).getLastLoadedUrl()).contains("<h1>گروه ما</h1>"));
        String social = "https://telegram.me/share/url?url=" + base + "/contactus&text=x";
        // A share link for another site is not loaded in the page; it starts a chooser whose
        // wrapped intent carries the link as EXTRA_TEXT.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, social);
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(social, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // After the share link, the page is still on the team address.
        assertEquals(base + "/aboutus/team?t=false", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aReaderWithNoAccountOpensTheContactPageFromTheArticlesOfTheStart() throws Exception {
        // The magazine is reached from the intro without signing in, yet the contact page address
        // is the same as for a signed-in user.
        WebActivity web = contactPage(MagazineTestBase.openMagazineFromTheIntro());
        assertEquals("http://127.0.0.1:" + server.port() + "/contactus?t=false",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void thePagesAccountIsGivenOnlyToTheAppsOwnHost() throws Exception {
        WebActivity web = contactPage(MagazineTestBase.openMagazineFromTheIntro());
        WebView page = (WebView) web.findViewById(R.id.webView);
        // Records each answer the client gives, in call order, so both requests are checked in one
        // list.
        final List<String> answers = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answers.add("proceed " + username);
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The other host gets a cancel, and the server's host gets a proceed with the username
        // root; the password is not recorded.
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, handler, "elsewhere.example", "site");
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, handler, "127.0.0.1", "site");
        assertEquals(Arrays.asList("cancel", "proceed root"), answers);
    }

    /** The articles' about tab, and its contact link. */
    private static WebActivity contactPage(final ContentActivity content) {
        // The tab strip is filled after the screen starts, so the test waits for the tab text
        // before tapping it.
        waitUntil("the about tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(content.findViewById(R.id.stickySmartTab)).contains("درباره ما");
            }
        });
        tapText(content.findViewById(R.id.stickySmartTab), "درباره ما");
        // The about page appears only after the tap, so the contact link is clicked once it is
        // shown.
        waitUntil("the about page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isShown(content, R.id.contactUs);
            }
        });
        content.findViewById(R.id.contactUs).performClick();
        // nextActivity waits for the intent the app started and starts the web screen with it.
        return nextActivity(WebActivity.class);
    }
}
