/*
 * Shows a web page inside a WebView and keeps navigation inside the app. The toolbar colour
 * follows the user's status, and the session cookie is attached before the first load. Loaded URLs
 * pass through getToolbarLessUrl, which moves them to the "m." host and adds a query flag. Link
 * taps are intercepted: mailto links are dropped, links naming listed social or search services go
 * to a share intent, and everything else loads in place. Back walks the WebView history before
 * closing the activity.
 */
package android.padidar.madarsho.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.CustomComponents.MadarshoAuthorizedWebViewClient;
import android.padidar.madarsho.CustomComponents.MyContextWrapper;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.Network.NetworkingConstants;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.CultureHelper;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.lang.reflect.InvocationTargetException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebActivity extends AppCompatActivity implements IRemoteDataReceiver {
    /**
     * Query flag added by getToolbarLessUrl. A URL already ending with it is left unchanged, so
     * rewriting twice does not add it again.
     */
    private static final String TOOLBARLESS_PARAMETER = "t=false";
    private static final boolean SHOULD_SEND_UTM = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Navigator.HandleAskUsButton(this);
        ((IScreenTracker) getApplication()).trackScreen("web");
        // Below Lollipop a separate shadow view is shown under the toolbar.
        if (!MyBuildManager.isVersionGreaterOrEqualToLollipop()) {
            findViewById(R.id.shadow).setVisibility(View.VISIBLE);
        }


        Assign();
    }

    /**
     * Builds a UTM query string whose medium comes from the "umed" extra, defaulting to "article".
     * Its campaign suffix is one of the two endings getToolbarLessUrl leaves untouched.
     */
    public String GetUtmParameter() {
        String medium = getIntent().getExtras().getString("umed");
        if (TextUtils.isEmpty(medium))
            medium = "article";

        return "utm_source=madarshoapp&utm_medium=" + medium + "&utm_campaign=madarshoapp";
    }

    /**
     * Registers with EventBus, paired with the unregister in onPause, so the logout event is only
     * handled while this screen is in front.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        EventBus.getDefault().register(this);
        FirebaseLogger.EnteredArea(getApplicationContext(), getClass().getSimpleName());
    }

    /**
     * Also saves the analytics log each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        FirebaseLogger.ExitedArea(getApplicationContext(), getClass().getSimpleName());
        MadarshoAnalyticsLogger.GetInstance().SaveToSp(getApplicationContext());
    }

    @SuppressLint("WrongViewCast")
    private void Assign() {
        // Status 1 and status 2 each get their own toolbar colour, and other statuses keep the
        // layout's colour. With no user, a neutral dark colour is used.
        if (ThisUser.getInstance(this) != null && ThisUser.getInstance(this).user != null) {
            if (ThisUser.getInstance().user.status.equals(1))
                findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.pregnantGreenLight));
            else if (ThisUser.getInstance().user.status.equals(2))
                findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.purple));
        } else {
            findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.darkBlueGrey));
        }

        final WebView webView = findViewById(R.id.webView);
        CookieManager.getInstance().setAcceptCookie(true);
        // The cookie is set before the first loadUrl so that the first request already carries the
        // session. A reader with no account has no cookie (null until a login) and sends none.
        if (SecurityService.getInstance().GetCookie(getApplicationContext()) != null)
            CookieManager.getInstance().setCookie(NetworkingConstants.getBaseAddress(), SecurityService.getInstance().GetCookie(getApplicationContext()));

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).playOn(v);
                webView.reload();
            }
        });

        // The progress bar fades in for the first load. onPageFinished hides it, and intercepted
        // links show it again.
        findViewById(R.id.progressBar).animate().alpha(1);

        webView.setWebViewClient(new MadarshoAuthorizedWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            }

            // Always returns true, so the WebView never follows a link by itself and every
            // navigation goes through this method. Ordinary links are logged unless their path
            // contains "/node/", then reloaded through getToolbarLessUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                if (urlNewString.startsWith("mailto:")) return true;
                else if (urlNewString.contains("telegram")
                        || urlNewString.contains("twitter")
                        || urlNewString.contains("facebook")
                        || urlNewString.contains("google")
                        || urlNewString.contains("whatsapp")) {
                    view.stopLoading();
                    shareIntent(urlNewString);
                } else {
                    if (!urlNewString.contains("/node/"))
                        new ActionView(ActionEnum.ViewedUrl, urlNewString, null).Log();
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    view.loadUrl(getToolbarLessUrl(urlNewString));
                }
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        // The "url" extra chooses the first page. A value starting with "http" or "www" is loaded
        // as given, null loads the web base address, and anything else is treated as a path
        // appended to that base.
        String url = getIntent().getExtras().getString("url");
        MyAppSeeHelper.web(url);
        String baseAddressForWeb = NetworkingConstants.getBaseAddressForWeb();
        String fullBaseAddressWithToolbarless = getToolbarLessUrl(baseAddressForWeb + url);
        if (url != null && (url.startsWith("http") || url.startsWith("www"))) {
            webView.loadUrl(getToolbarLessUrl(url));
        } else if (url == null) {
            webView.loadUrl(getToolbarLessUrl(baseAddressForWeb));
        } else {
            webView.loadUrl(fullBaseAddressWithToolbarless);
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A long press on back jumps to MainActivity. Returning false leaves the event unconsumed.
        findViewById(R.id.back).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Navigator.ChangeActivitySlide(WebActivity.this, MainActivity.class, null, null, true, false, true);
                return false;
            }
        });

        // The share button appears only when MyBuildManager.hasShare() allows it. It shares the
        // starting "url" extra, or the base address when that is null.
        if (!MyBuildManager.hasShare()) {
            findViewById(R.id.share).setVisibility(View.GONE);
        } else {
            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareIntent(url != null ? url : baseAddressForWeb);
                }
            });
        }

    }


    /**
     * Static, so it is shared by every WebActivity. Once set, further share calls are dropped for
     * 1000 ms, until the posted Runnable clears it.
     */
    private static boolean sharingLock = false;

    private void shareIntent(String url) {
        if (!sharingLock) {
            sharingLock = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sharingLock = false;
                }
            }, 1000);

            if (!url.startsWith("http://m")) {
                if (url.contains("http://m")) {
                    url = url.substring(url.indexOf("http://m"), url.indexOf("&text") < 0 ? url.length() : url.indexOf("&text")).replace("m.madarsho.com", "www.madarsho.com");
                } else if (url.startsWith("/")) {
                    url = "http://www.madarsho.com" + url;
                }
            }
            if (!url.startsWith("https://m")) {
                if (url.contains("https://m")) {
                    url = url.substring(url.indexOf("https://m"), url.indexOf("&text") < 0 ? url.length() : url.indexOf("&text")).replace("m.madarsho.com", "madarsho.com");
                } else if (url.startsWith("/")) {
                    url = "https://madarsho.com" + url;
                }
            }

            IntentHelper.shareLink(this, url, url, null);
        }
    }

    /**
     * Flashes the ripple to 0.15 alpha for 90 ms, then fades it after 95 ms. Exceptions in the
     * fade are ignored because it runs after a delay. WebView history is used first. Only when
     * there is none is WebView.onPause called by reflection, ignoring failures, and the activity
     * finished.
     */
    @Override
    @SuppressLint("WrongViewCast")
    public void onBackPressed() {
        WebView webView = findViewById(R.id.webView);
        findViewById(R.id.ripple).animate().alpha(.15f).setDuration(90L);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    WebActivity.this.findViewById(R.id.ripple).animate().alpha(0f).setDuration(90L);
                } catch (Exception e) {
                }
            }
        }, 95L);

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);

            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }

            finish();

        }
    }

    /**
     * Switches "http(s)://madarsho" hosts to the "m." host, then appends the flag with "?" or "&",
     * depending on whether a query already exists. For example, "page" becomes "page?t=false" and
     * "page?id=3" becomes "page?id=3&t=false". A URL already ending in the flag or the UTM
     * campaign suffix is returned without a new flag.
     */
    public String getToolbarLessUrl(String url) {
        String modifiedUrl = url.replace("http://madarsho", "http://m.madarsho")
                .replace("https://madarsho", "https://m.madarsho");

        modifiedUrl = (modifiedUrl.endsWith("utm_campaign=madarshoapp") || modifiedUrl.endsWith(TOOLBARLESS_PARAMETER)) ? modifiedUrl : modifiedUrl + (modifiedUrl.contains("?") ? "&" : "?") + TOOLBARLESS_PARAMETER;

        return modifiedUrl;
    }

    /**
     * The receiver callbacks are empty. This activity starts no request that reports back to them.
     */
    @Override
    public void OnSuccess(Object result) {
    }

    @Override
    public void OnFailure(Object result, String toastMessage) {
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    /**
     * Forces the "fa" locale on the base context and the culture before any layout is inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "fa"));
        CultureHelper.ChangeCulture(this, "fa");
    }

    /**
     * A "constant" SyncEvent, compared ignoring case, logs the user out, the same as on the verify
     * screen.
     */
    @Subscribe
    public void OnEvent(SyncEvent event) {
        if (event.type.toLowerCase().equals("constant")) {
            SecurityService.getInstance().Logout(this);
        }
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
}
