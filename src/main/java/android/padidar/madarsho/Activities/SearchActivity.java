/*
 * Runs a two-stage search screen: a typed query is logged, saved to local history and sent through
 * SolarSearchResult, whose article, video and topic titles are then sent through
 * MegaItemsFromIdsOrTitles to load items shown in a two-column grid. Both fetches report to the
 * same OnSuccess, which tells the stages apart by the type of the returned object, and OnFailure
 * ends either stage by hiding the progress view. A horizontal chip list shows past terms each time
 * the search field gains focus. While resumed, the screen also listens on the default EventBus for
 * GoToSectionEvent and loads that section's contents before opening CategoryUnloadedActivity.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.ChipsAdapter;
import android.padidar.madarsho.Adapters.MadarshoArticleAdapter;
import android.padidar.madarsho.CustomComponents.RtlGridLayoutManager;
import android.padidar.madarsho.Dtos.MegaItemsFromIdsOrTitles;
import android.padidar.madarsho.Dtos.SolarSearchResult;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoContentFromCategoryId;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Dtos.SubDtos.SolarSearchResultItem;
import android.padidar.madarsho.Events.GoToSectionEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.LocalSearchHistory;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.MyAppSeeHelper;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchActivity extends AppCompatActivity implements IRemoteDataReceiver
{
    /**
     * History terms for the chips; they are cleared and refilled in place rather than replaced, so
     * this same list object handed to ChipsAdapter at creation is the one that changes.
     */
    ArrayList<String> terms = new ArrayList<>();
    ChipsAdapter adapter;
    /**
     * Results grid; each completed item fetch gives it a new MadarshoArticleAdapter, replacing the
     * previous results.
     */
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Navigator.HandleAskUsButton(this);
        ((IScreenTracker)(getApplication())).trackScreen("search");

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.contentprimarydark));

        final EditText searchEditText = ((EditText) findViewById(R.id.searchEditText));
        searchEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchEditText.setCursorVisible(true);
            }
        });
        RecyclerView chipsRecyclerView = (RecyclerView) findViewById(R.id.recycler2);
        final View searchCard = findViewById(R.id.searchCard);
        // Horizontal with reverseLayout set to true, so the first chip is laid out at the right
        // edge.
        chipsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL,true));
        adapter = new ChipsAdapter(getApplicationContext(), terms ,searchEditText);
        chipsRecyclerView.setAdapter(adapter);

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // History is reloaded on every focus gain, so terms added by earlier searches
                // appear the next time the field is focused; losing focus leaves the card as it
                // is.
                if (hasFocus)
                {
                    searchCard.setVisibility(View.VISIBLE);
                    terms.clear();
                    terms.addAll(LocalSearchHistory.getTerms(getApplicationContext()));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        searchEditText.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Delete reopens the history card hidden by an editor-action search; returning
                // false lets the field still handle the key and remove text.
                if( keyCode == KeyEvent.KEYCODE_DEL) {
                    if(searchCard.getVisibility()!=View.VISIBLE)
                        searchCard.setVisibility(View.VISIBLE);

                }
                return false;
            }
        } );

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While the field is unfocused, a tap only focuses it and raises the keyboard; a
                // search runs only when the field already has focus.
                if(searchEditText.hasFocus())
                {
                    search(searchEditText);
                }
                else
                {
                    searchEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // Focus is requested after the focus listener is attached, so that listener runs for this
        // first focus as well.
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only this editor action searches and hides the history card; other actions
                // return false so the default handling applies.
                if (actionId == 2 )
                {
                    search(searchEditText);
                    searchCard.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        recyclerView = ((RecyclerView) findViewById(R.id.recycler));
        recyclerView.setLayoutManager(new RtlGridLayoutManager(getApplicationContext(),2));


    }
    /**
     * Empty text does nothing. Otherwise the term is logged, the keyboard hidden, the old results
     * dimmed to 0.3 alpha with the progress view shown, and the term added to history before the
     * first fetch starts.
     */
    private void search(EditText searchEditText)
    {
        String text = searchEditText.getText().toString();
        if(!TextUtils.isEmpty(text))
        {
            new ActionView(ActionEnum.Search , text,null ).Log();
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            findViewById(R.id.recycler).animate().alpha((float) (0.3)).setDuration(200);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            LocalSearchHistory.addTerm(getApplicationContext(),text);

            // The activity itself receives the result in OnSuccess or OnFailure below.
            new SolarSearchResult(getApplicationContext(), text).Fetch(this, false, this);
        }
    }

    @Override
    public boolean isIrrelevant()
    {
        // Fixed at false here, whereas the receiver in onEvent returns true once
        // getApplicationContext() is null.
        return false;
    }

    @Override
    public void OnSuccess(Object value)
    {
        // Stage one collects titles from each non-null list in the order articles, videos, topics;
        // for example, 2 articles, 0 videos and a null topics list give 2 titles.
        if(value instanceof  SolarSearchResult)
        {
            SolarSearchResult result = (SolarSearchResult)value;
            ArrayList<String> titles = new ArrayList<>();
            if(result.articles!=null)
                for (SolarSearchResultItem item: result.articles)
                    titles.add(item.title);
            if(result.videos!=null)
                for (SolarSearchResultItem item: result.videos)
                    titles.add(item.title);
            if(result.topics!=null)
                for (SolarSearchResultItem item: result.topics)
                    titles.add(item.title);

            // Even with zero titles the second fetch still starts, and its result then sets the
            // empty text again and replaces the grid.
            if(titles.size()==0)
                findViewById(R.id.nothingText).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.nothingText).setVisibility(View.INVISIBLE);
            // Reports the searched text together with the number of titles found.
            MyAppSeeHelper.setSearch(result.textToSearch,titles.size());
            new MegaItemsFromIdsOrTitles(getApplicationContext(), null, titles).Fetch(this, false, this);
        }
        else if(value instanceof MegaItemsFromIdsOrTitles)
        {
            // Stage two restores full alpha and hides the progress view; the empty text is decided
            // again from the loaded contents, whose count may differ from the title count.
            findViewById(R.id.recycler).animate().alpha((float) (1)).setDuration(200);

            MegaItemsFromIdsOrTitles megaItems = (MegaItemsFromIdsOrTitles)value;

            findViewById(R.id.progress).setVisibility(View.INVISIBLE);
            if(megaItems.contents.size()==0)
                findViewById(R.id.nothingText).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.nothingText).setVisibility(View.INVISIBLE);
            // A section with the fixed search name and category id is handed to the adapter along
            // with the items.
            MadarshoSection section = new MadarshoSection();
            section.name = "جستجو";
            section.drupalCategoryId = -2;
            MadarshoArticleAdapter madarshoArticleAdapter = new MadarshoArticleAdapter(this, megaItems.contents,section,null, true, false);
            recyclerView.setAdapter(madarshoArticleAdapter);
        }
    }

    @Override
    public void OnFailure(Object value, String message)
    {
        // A failure in either stage hides the progress view and shows the empty text, leaving the
        // grid's current adapter in place.
        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        findViewById(R.id.nothingText).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // saveTerms runs on every pause, pairing with the addTerm calls made in search.
        LocalSearchHistory.saveTerms(getApplicationContext());
        // Unregistering here and registering in onPostResume limits GoToSectionEvent handling to
        // the foreground; the calls must stay paired, since EventBus throws when one subscriber is
        // registered twice.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        EventBus.getDefault().register(this);

    }


    /**
     * Shared between the delayed dialog task and the fetch callbacks below.
     */
    boolean isDone = false;
    /**
     * The wait dialog appears only if loading takes longer than 1000 ms. A faster success or
     * failure sets isDone first, so the delayed task skips show.
     */
    @Subscribe
    public void onEvent(final GoToSectionEvent e)
    {
        isDone = false;
        // Created but not shown yet; the delayed task decides whether it appears.
        final Dialog waitDialog = DialogMaker.createStandardDialog(this, R.layout.wait_dialog);
        // Neither back nor an outside touch closes it, so only the fetch callbacks dismiss it.
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isDone)
                    waitDialog.show();
            }
        }, 1000);
        new MadarshoContentFromCategoryId(getApplicationContext(), e.section.drupalCategoryId, false,true).Fetch(new IRemoteDataReceiver()
        {
            @Override
            public void OnSuccess(Object value)
            {
                // On a matching result the loaded contents are stored on the event's section,
                // which is serialized with Gson and passed under the key section to
                // CategoryUnloadedActivity.
                if (value instanceof MadarshoContentFromCategoryId)
                {
                    isDone = true;
                    MadarshoContentFromCategoryId model = (MadarshoContentFromCategoryId) value;
                    e.section.contents = model.contents;
                    Navigator.ChangeActivitySlide(SearchActivity.this, CategoryUnloadedActivity.class, "section", new Gson().toJson(e.section), false, true, false);


                }
                // Dismissed only if the delayed task already showed it.
                if (waitDialog.isShowing())
                    waitDialog.dismiss();
            }

            @Override
            public void OnFailure(Object value, String message)
            {
                // Set before dismissing, so a task that has not yet run skips showing the dialog.
                isDone = true;
                if (waitDialog.isShowing())
                    waitDialog.dismiss();
                // Shows a fixed error toast after the dialog is closed.
                Toaster.Toast("خطا در لود کردن اطلاعات",getApplicationContext(),true);
            }

            @Override
            public boolean isIrrelevant()
            {
                return getApplicationContext()==null;
            }
        }, false, SearchActivity.this);
    }
}
