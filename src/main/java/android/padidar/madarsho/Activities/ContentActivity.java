/*
 * Shows a tabbed content screen whose tabs come from an asynchronous MadarshoDataEmpty fetch, with
 * this activity acting as the IRemoteDataReceiver for that fetch. onCreate wires the buttons and
 * starts loading; OnSuccess builds the ViewPager pages in reverse list order, and OnFailure hides
 * the progress view and slides a retry button back into view, which calls loadData again. A
 * shared-preferences flag can put the screen into a limited mode, in which the settings and search
 * buttons open a dialog instead of navigating. EventBus is registered in onPostResume and
 * unregistered in onPause, so the subscriber methods only run while the activity is resumed.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.RegisterAdapter;
import android.padidar.madarsho.CustomComponents.MyContextWrapper;
import android.padidar.madarsho.Dtos.FixedApplicationData;
import android.padidar.madarsho.Dtos.MadarshoDataEmpty;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoTab;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Events.NoFirstDataEvent;
import android.padidar.madarsho.Events.UnverifiedEvent;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Fragments.MadarshoAboutUsFragment;
import android.padidar.madarsho.Fragments.MadarshoTabFragment;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.MadarshoAnalytics.MadarshoAnalyticsLogger;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.CurrentTabId;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Utility.CultureHelper;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.Encourager;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.Utility.UnicodeHelper;
import android.padidar.madarsho.ViewModels.SyncEvent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContentActivity extends AppCompatActivity implements IRemoteDataReceiver {

    SmartTabLayout smartTabLayout;
    ViewPager viewPager;
    View progress;
    /**
     * Set false in onStart and onCreate and true in onStop; returned by isIrrelevant() for the
     * IRemoteDataReceiver contract.
     */
    public boolean isIrrelevant;
    /**
     * Becomes true only when OnSuccess gets a MadarshoDataEmpty and builds tabs, and false again
     * if that build throws; the delayed retry-button reveal in OnFailure checks it.
     */
    public boolean gotTheData;
    AppBarLayout appBarLayout;
    View settingsButton;
    /**
     * True only when the stored string is exactly "true"; any other value, or the default "false",
     * leaves full access.
     */
    boolean isLimitedByShokoofe=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stub_content_consumption);

        ((IScreenTracker)getApplication()).trackScreen("content");
        setTitle("");
        // When the build has no content page, the user is sent to Splash and nothing below runs,
        // so no views are wired and no data is loaded.
        if (!MyBuildManager.hasContentPage()) {
            Navigator.ChangeActivity(this, Splash.class, true);
            return;
        }
        isIrrelevant=false;

        // Reads key "limited" from the "teb-par" preferences, defaulting to "false", so a missing
        // entry means no limit.
        isLimitedByShokoofe=SharedPreferencesHelper.GetString(getApplicationContext(),"teb-par","limited","false").equals("true");

        if(isLimitedByShokoofe){
            findViewById(R.id.limitedAccessText).setVisibility(View.VISIBLE);

            findViewById(R.id.limitedAccessText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog();


                }
            });
        }else {
            findViewById(R.id.limitedAccessText).setVisibility(View.GONE);
        }


        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Removes any shown notification with id 1 from this app.
        notificationManager.cancel(1);
        loadData();

        settingsButton=findViewById(R.id.settings_button);
        // The settings button is the single entry point that other controls reuse through
        // performClick, so the limit check and the token check below apply to all of them.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isLimitedByShokoofe){
                    showDialog();
                    return;
                }

                // A non-null access token opens MainActivity; otherwise Splash is opened with
                // "callingActivity" set to "content".
                if (SecurityService.getInstance().GetAccessToken(getApplicationContext()) != null) {
                    Navigator.ChangeActivitySlide(ContentActivity.this, MainActivity.class, null, null, false, true, false);
                } else
                    Navigator.ChangeActivitySlide(ContentActivity.this, Splash.class, "callingActivity", "content", false, true, false);
            }
        });

        findViewById(R.id.toolsImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the settings button so both controls behave identically, including
                // the limited-mode dialog.
                settingsButton.performClick();
            }
        });







        smartTabLayout = (SmartTabLayout) findViewById(R.id.stickySmartTab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        progress = findViewById(R.id.progress);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);


        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isLimitedByShokoofe){
                    showDialog();
                    return;
                }

                Navigator.ChangeActivityFade(ContentActivity.this, SearchActivity.class, false);
            }
        });
        findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button counts as shown only when its translationY is exactly 0; while
                // it is sliding or hidden, clicks are ignored, which blocks repeated reloads.
                if(findViewById(R.id.retryButton).getTranslationY() == 0){

                    // Hides the button by moving it down 60 density-scaled units, e.g. 120 pixels
                    // on a density of 2, before reloading; OnFailure moves it back to 0.
                    findViewById(R.id.retryButton).animate().translationY(DisplayManager.getDensity(getApplicationContext())*60);
                    loadData();
                }
            }
        });

        try{
            // getExtras() returns null when the intent has no extras, and the resulting exception
            // is swallowed, so logging happens only for launches that carry "fromNotif-mdrn" as
            // true.
            if(getIntent().getExtras().getBoolean("fromNotif-mdrn")){
                new ActionView(ActionEnum.ViewNotification,"madarane",null).Log();
            }
        }catch (Exception e){

        }


        Navigator.HandleAskUsButton(this);

        User user=new User(getApplicationContext());
        // Both fetches use receivers that ignore success and failure and always answer false from
        // isIrrelevant, independent of this activity's own flag.
        user.Fetch(new IRemoteDataReceiver() {
            @Override
            public void OnSuccess(Object data) {

            }

            @Override
            public void OnFailure(Object data, String message) {

            }

            @Override
            public boolean isIrrelevant() {
                return false;
            }
        },false,this);

        FixedApplicationData applicationData=new FixedApplicationData(getApplicationContext());
        applicationData.Fetch(new IRemoteDataReceiver() {
            @Override
            public void OnSuccess(Object data) {

            }

            @Override
            public void OnFailure(Object data, String message) {

            }

            @Override
            public boolean isIrrelevant() {
                return false;
            }
        },false,this);

    }

    Dialog dialog;

    /**
     * Builds the limited-access dialog lazily on first use and reuses the same instance
     * afterwards; cancel only dismisses it, while OK opens TebyanCharkhooneActivity with
     * "shouldBack" set to "true".
     */
    private void showDialog() {
        if(dialog==null){
            dialog=DialogMaker.createLongerDialog(ContentActivity.this,R.layout.delay_charkhoone_dialog);
            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(ContentActivity.this,TebyanCharkhooneActivity.class,"shouldBack","true",false,true,false);
                }
            });
        }

        // Guards against calling show on a dialog that is already visible when several limited
        // controls are tapped.
        if(!dialog.isShowing())
            dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isIrrelevant=true;
    }
    @Override
    protected void onStart() {
        super.onStart();
        isIrrelevant=false;
    }

    /**
     * Also run by the retry button, so it makes the root visible again before each fetch; the
     * result arrives at OnSuccess or OnFailure because this activity is passed as the receiver.
     */
    private void loadData() {
        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.contentprimarydark));

        }
        findViewById(R.id.root).setVisibility(View.VISIBLE);

        new MadarshoDataEmpty(this).Fetch(this, false, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with the register call in onPostResume; exceptions are swallowed so an
            // unregister without a matching register does not crash the pause.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }

        // Persists the analytics logger's pending data whenever the screen leaves the foreground.
        MadarshoAnalyticsLogger.GetInstance().SaveToSp(getApplicationContext());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();


            //register
            try {
                // EventBus throws when the same subscriber is registered twice; the empty catch
                // absorbs that on repeated resumes.
                EventBus.getDefault().register(this);
            } catch (Exception ex) {

            }
            // The register prompt appears only when Encourager says so, and it is counted through
            // addToRegister only after show succeeds.
            if (Encourager.shouldEncourageToRegister(getApplicationContext())) {
                // add dialog

                ArrayList<String> sloganList=new ArrayList<>();
                // Five slogans are read from remote config keys sc1 through sc5 and shown in a
                // horizontal, reversed RecyclerView inside the dialog.
                sloganList.add(RemoteConfigHelper.getRemote("sc1"));
                sloganList.add(RemoteConfigHelper.getRemote("sc2"));
                sloganList.add(RemoteConfigHelper.getRemote("sc3"));
                sloganList.add(RemoteConfigHelper.getRemote("sc4"));
                sloganList.add(RemoteConfigHelper.getRemote("sc5"));

                final Dialog registerDialog = DialogMaker.createDialog(this, 1, null, R.layout.register_dialog, Gravity.CENTER, 0.080, 0.00, false, 0.86, 0.8);
                // The image, the button and the text all close the dialog and then go through the
                // settings button, so a limited user sees the limited dialog instead of
                // navigating.
                registerDialog.findViewById(R.id.registerImage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        registerDialog.dismiss();
                        settingsButton.performClick();

                    }
                });
                registerDialog.findViewById(R.id.RegisterButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        registerDialog.dismiss();
                        settingsButton.performClick();

                    }
                });
                registerDialog.findViewById(R.id.registerText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        registerDialog.dismiss();
                        settingsButton.performClick();

                    }
                });
                RecyclerView recyclerView= (RecyclerView) registerDialog.findViewById(R.id.registerRecycler);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,true));
                recyclerView.setAdapter(new RegisterAdapter(getApplicationContext(),sloganList));
                try {
                    registerDialog.show();
                    Encourager.addToRegister(getApplicationContext());
                } catch (Exception ex) {

                }
        }
    }

    @Subscribe
    public void onEvent(UnverifiedEvent event) {
        // Replaces this screen with phone verification when an UnverifiedEvent is posted while the
        // activity is resumed.
        Navigator.ChangeActivitySlide(ContentActivity.this, VerifyPhoneActivity.class, null, null, true, false,true);
    }

    @Subscribe
    public void onEvent(NoFirstDataEvent event) {
        // Sends the user to FillLmpActivity when a NoFirstDataEvent arrives.
        Navigator.ChangeActivitySlide(ContentActivity.this, FillLmpActivity.class, null, null, true, false,true);
    }

    @Override
    public void OnSuccess(final Object data) {

        // Any exception while building the tabs is turned into a failure with a null message, so
        // the retry button comes back but no connection toast is shown.
        try {
            if (data instanceof MadarshoDataEmpty) {
                gotTheData=true;
                progress.setVisibility(View.INVISIBLE);

                FragmentPagerItems.Creator pages= FragmentPagerItems.with(this);

                // Tabs are added from the last list entry to the first, so pager position p holds
                // list index size-1-p; with 4 tabs, position 0 shows index 3 and position 3 shows
                // index 0.
                for(int i=((MadarshoDataEmpty) data).emptyTabs.size()-1;i>=0;i--){

                    MadarshoTab tab=((MadarshoDataEmpty) data).emptyTabs.get(i);

                    Bundle b=new Bundle();
                    b.putLong("wti",tab.id);
                    b.putBoolean("iag",false);
                    // The heart tab gets the "online" flag and the heart as its title, while its
                    // name is still used for matching.
                    if(tab.name.equals(UnicodeHelper.getHeart())){
                        b.putBoolean("online",true);
                    }
                    // A tab whose name contains "درباره" gets MadarshoAboutUsFragment with no
                    // arguments; every other tab gets MadarshoTabFragment with the bundle built
                    // above.
                    if(tab.name.contains("درباره")){
                        pages.add(tab.name, MadarshoAboutUsFragment.class);
                    }else if(tab.name.equals(UnicodeHelper.getHeart())){
                        pages.add(tab.name, MadarshoTabFragment.class,b);


                    }else
                    pages.add(tab.name, MadarshoTabFragment.class,b);

                }
                FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),pages.create());

                viewPager.setAdapter(adapter);
                // Opening on the last pager position shows list index 0, which is why the current
                // tab id is set from emptyTabs.get(0) on the next line; an empty list makes get(0)
                // throw, and that ends in OnFailure.
                viewPager.setCurrentItem(((MadarshoDataEmpty) data).emptyTabs.size()-1);
                CurrentTabId.setCurrentTabId(((MadarshoDataEmpty) data).emptyTabs.get(0).id);

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Maps the pager position back to a list index with the same reversal used
                        // when building, e.g. 4 tabs and position 1 select index 2, then
                        // re-expands the app bar for the new page.
                        CurrentTabId.setCurrentTabId(((MadarshoDataEmpty) data).emptyTabs.get(((MadarshoDataEmpty) data).emptyTabs.size()-1-position).id);
                        appBarLayout.setExpanded(true,true);

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                smartTabLayout.setDistributeEvenly(false);


                // Must follow setAdapter, because the tab strip takes its titles from the pager's
                // adapter.
                smartTabLayout.setViewPager(viewPager);





            }
        }catch (Exception e){
            gotTheData=false;
            OnFailure(data, null);
        }


    }

    @Override
    public void OnFailure(Object data, String message) {


        // Only connect or resolve errors show the toast. Any failure hides the progress view
        // and brings back the retry button.
        if (message != null && (message.toLowerCase().contains("failed to connect") || message.toLowerCase().contains("resolve"))) {
            Toaster.Toast("خطا در برقراری ارتباط با سرور",getApplicationContext(),true);
        }
            findViewById(R.id.root).setVisibility(View.VISIBLE);
            findViewById(R.id.progress).setVisibility(View.INVISIBLE);

                        // The 250 ms delay lets a success that lands in between set gotTheData, so
                        // the retry button stays hidden once tabs exist.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!gotTheData){
                                    findViewById(R.id.retryButton).animate().translationY(0);

                                }
                            }
                        },250);


    }

    @Override
    public boolean isIrrelevant() {
        // Reflects onStart/onStop, letting the MadarshoDataEmpty fetch learn whether this receiver
        // is still in the foreground.
        return isIrrelevant;
    }
    /**
     * Lets other code reach the collapsing app bar that page changes expand.
     */
    public AppBarLayout getAppBarLayout(){
        return appBarLayout;
    }


    @Override
    protected void attachBaseContext(Context baseContext) {
        // Wraps the base context with the "fa" locale before super receives it, so resources
        // resolve in that locale from the start, and then applies the same culture to the
        // activity.
        super.attachBaseContext(MyContextWrapper.wrap(baseContext, "fa"));
        CultureHelper.ChangeCulture((AppCompatActivity) this, "fa");
    }

    @Subscribe
    public void OnEvent(SyncEvent event) {
        // The type is lowercased before comparing, so "Constant" or "CONSTANT" also logs the user
        // out through SecurityService.
        if (event.type.toLowerCase().equals("constant"))
            SecurityService.getInstance().Logout(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false stops the options menu from being shown for this activity.
        return false;
    }
}
