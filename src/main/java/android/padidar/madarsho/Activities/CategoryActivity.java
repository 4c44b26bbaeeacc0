/*
 * Shows the sections of one content tab as swipeable pages, starting from a remote MadarshoData
 * fetch whose result arrives in OnSuccess. OnSuccess picks the sections of the wanted tab. It then
 * prepends a built "all topics" section that lists every section, and refreshViewPager turns the
 * list into fragment pages in reverse order. While the screen is resumed it listens on EventBus.
 * Unverified and no-first-data events open other screens. A section event either jumps to a page
 * or loads that category's contents and opens CategoryUnloadedActivity with them. The sections
 * field is shared by these steps, so section events assume OnSuccess has already run.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Dtos.MadarshoData;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoContentFromCategoryId;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoTab;
import android.padidar.madarsho.Events.GoToSectionEvent;
import android.padidar.madarsho.Events.NoFirstDataEvent;
import android.padidar.madarsho.Events.UnverifiedEvent;
import android.padidar.madarsho.Fragments.MadarshoCategoryFragment;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CategoryActivity extends AppCompatActivity implements IRemoteDataReceiver {

    TextView title;
    SmartTabLayout smartTabLayout;
    ViewPager viewPager;
    AppBarLayout appBarLayout;
    /**
     * Parsed from the "wantedTabId" string extra; it selects the tab in OnSuccess and is copied
     * onto the prepended section.
     */
    long wantedTabId;
    /**
     * Page list in list order, index 0 being the prepended section; pages show it reversed.
     */
    ArrayList<MadarshoSection> sections;
    /**
     * Name of the section whose page should open first, matched by exact name in refreshViewPager.
     */
    String selectedSectionName;
    MadarshoSection firstSection;
    /**
     * Set false when a category load starts and true when it finishes. The delayed runnable reads
     * it to decide whether the wait dialog is still needed.
     */
    boolean isDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Navigator.HandleAskUsButton(this);
        setTitle("");

        ((IScreenTracker) getApplication()).trackScreen("category");

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.headerText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.contentprimaryaccentDark));
        }

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        smartTabLayout = (SmartTabLayout) findViewById(R.id.stickySmartTab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        title = (TextView) findViewById(R.id.headerText);

        // The id comes as a string extra, so a missing or non-numeric value fails here before
        // anything is fetched.
        wantedTabId = Long.parseLong(getIntent().getExtras().getString("wantedTabId"));
        selectedSectionName = getIntent().getExtras().getString("selectedSectionName");


        new ActionView(ActionEnum.ViewAnonymousCategory , selectedSectionName, null).Log();

        MadarshoData madarshoData = new MadarshoData(CategoryActivity.this, wantedTabId, true);
        // This activity is the receiver, so the fetched data comes back through OnSuccess or
        // OnFailure below.
        madarshoData.Fetch(CategoryActivity.this, false, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause, paired with registering in onPostResume, limits event delivery
        // to the time the screen is in front.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(UnverifiedEvent unverifiedEvent) {
        Navigator.ChangeActivitySlide(this,
                VerifyPhoneActivity.class,
                null,
                null,
                true,
                false,
                true);
    }

    @Subscribe
    public void onEvent(NoFirstDataEvent noFirstDataEvent) {
        Navigator.ChangeActivitySlide(this,
                FillLmpActivity.class,
                null,
                null,
                true,
                false,
                true);
    }


    @Subscribe
    public void onEvent(final GoToSectionEvent e) {
        // Pages are added in reverse, so list position p is page size-1-p. The formula
        // size-index-2 is the page of list position index+1, one past the prepended first section.
        // With 4 real sections (size 5), index 0 gives page 3, which holds list position 1.
        if(e.index!=-1)
            viewPager.setCurrentItem(sections.size() - e.index - 2, true);
        else{
            final Dialog waitDialog = DialogMaker.createStandardDialog(this,R.layout.wait_dialog);
            waitDialog.setCancelable(false);
            waitDialog.setCanceledOnTouchOutside(false);
            isDone = false;
            // The wait dialog appears only if the load has not finished within 1000 ms, so fast
            // loads show no dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDone)
                        waitDialog.show();
                }
            },1000);
            MadarshoContentFromCategoryId loader = new MadarshoContentFromCategoryId(getApplicationContext(),e.section.drupalCategoryId,false,true);
            loader.Fetch(new IRemoteDataReceiver() {
                @Override
                public void OnSuccess(Object response) {
                    if (response instanceof MadarshoContentFromCategoryId) {
                        isDone = true;
                        MadarshoContentFromCategoryId contentsModel = (MadarshoContentFromCategoryId) response;
                        // The loaded contents are stored on the event's section before it is
                        // serialized, so the next screen receives them inside the same JSON.
                        e.section.contents = contentsModel.contents;
                        Navigator.ChangeActivitySlide(CategoryActivity.this, CategoryUnloadedActivity.class, "section", new Gson().toJson(e.section), false, true, false);
                    }

                    // Dismissing runs on every success callback, whatever the response type.
                    if (waitDialog.isShowing())
                        waitDialog.dismiss();
                }

                @Override
                public void OnFailure(Object response, String errorMessage) {
                    isDone = true;
                    if (waitDialog.isShowing())
                        waitDialog.dismiss();

                    Toaster.Toast("خطا در لود کردن اطلاعات",getApplicationContext(),true);
                }

                @Override
                public boolean isIrrelevant() {
                    // A null application context makes this receiver report itself irrelevant.
                    if (getApplicationContext() == null)
                        return true;
                    return false;
                }
            },false,this);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back behaviour.
        finish();
    }
    @Override
    public void OnSuccess(Object response) {
        if (response instanceof MadarshoData) {
            MadarshoData data = (MadarshoData) response;
            sections = new ArrayList<>();

            // If no tab matches, sections stays an empty list and only the prepended section
            // becomes a page.
            for (MadarshoTab tab : data.tabs) {
                if (tab.id == wantedTabId) {
                    // sections refers to the tab's own list, so the add below also changes that
                    // tab's list.
                    sections = tab.sections;
                    break;
                }
            }

            firstSection = new MadarshoSection();
            firstSection.name = "تمامی موضوعات";
            firstSection.contents = new ArrayList<>();
            firstSection.tabId = wantedTabId;
            int index = 0;
            for (MadarshoSection section : sections) {
                MadarshoMegaItem megaItem = new MadarshoMegaItem();
                megaItem.title = section.name;
                megaItem.id = section.drupalCategoryId;
                // Each item's text holds the section's position among the real sections as a
                // string: 0, 1, 2 and so on.
                megaItem.text = String.valueOf(index++);
                firstSection.contents.add(megaItem);
            }
            // Prepending puts the summary section at list position 0, which after reversal is the
            // last page.
            sections.add(0, firstSection);

            refreshViewPager(0, false);
        }
    }
    /**
     * Builds one MadarshoCategoryFragment page per section, last list element first, each given
     * its section as JSON. indexOrId starts as the page to select. While it is still 0, a section
     * named selectedSectionName replaces it with that section's page position. Pass isId true to
     * flag every page with "isHeart".
     */
    private void refreshViewPager(int indexOrId, boolean isId) {

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        for (int i = sections.size() - 1; i >= 0; i--) {
            MadarshoSection section = sections.get(i);
            Bundle b = new Bundle();
            b.putString("section", new Gson().toJson(section));

            // The summary section is recognised by name, so a real section with the same name
            // would also get this flag.
            if (section.name.equals(firstSection.name))
                b.putBoolean("isAllSections", true);

            if (isId)
                b.putBoolean("isHeart", true);

            creator.add(section.name, MadarshoCategoryFragment.class, b);

            if (section.name.equals(selectedSectionName) && indexOrId == 0) {
                // Page position for list index i. With size 5, a match at i=2 gives page 2, and a
                // match at i=4 gives page 0, the same as no match.
                indexOrId = sections.size() - 1 - i;
            }

        }
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(indexOrId);
        // The tab strip is attached after the pager has its adapter and current item, so it shows
        // the selected page.
        smartTabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any page change re-expands the app bar so the header shows again.
                appBarLayout.setExpanded(true, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    @Override
    public void OnFailure(Object response, String errorMessage) {

    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

}
