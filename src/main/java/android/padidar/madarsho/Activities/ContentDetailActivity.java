/*
 * Shows one content item in full. It takes the item and/or its id from the launching intent,
 * refetches that id through MegaItemsFromIdsOrTitles, and only when exactly one result comes back
 * does loadContent fill the detail container with a DetailFragment and wire the toolbar. The
 * toolbar stays hidden until loadContent passes the optional view-limit check. The content field
 * is shared by the like, share and page-selection handlers, so it is replaced first by the fetched
 * item and then by each DetailPageSelected event. The hideHome extra decides where home and back
 * long-press go, and the font dialog stores a size in preferences and announces it with
 * ChangedFontEvent.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.padidar.madarsho.Dtos.MegaItemsFromIdsOrTitles;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Events.ChangedFontEvent;
import android.padidar.madarsho.Events.DetailPageSelected;
import android.padidar.madarsho.Firebase.RemoteConfigHelper;
import android.padidar.madarsho.Fragments.DetailFragment;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.Network.NetworkingConstants;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.Encourager;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.LocalLiker;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContentDetailActivity extends AppCompatActivity {

    /**
     * Starts as the parcelable from the intent, which may be null. It is swapped for the fetched
     * item and then follows DetailPageSelected events; like and share read whatever it holds at
     * click time.
     */
    MadarshoMegaItem content;
    /**
     * True only when the hideHome extra is exactly the string "true". Then home and back
     * long-press open MainActivity instead of ContentActivity, and the flag is passed on to
     * DetailFragment.
     */
    boolean mShouldHideHome;
    /**
     * Built once by showDialog and reused, so repeated limit hits do not stack new dialogs.
     */
    Dialog dialog;
    /**
     * Read once in onCreate from the "teb-par"/"limited" preference; only the string "true" turns
     * on the view counter in loadContent.
     */
    boolean isLimitedByShokoofe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_detail);
        Navigator.HandleAskUsButton(this);

        ((IScreenTracker) getApplication()).trackScreen("contentDetail");

        Encourager.addToRegister(getApplicationContext());

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.contentprimarydark));
        }

        isLimitedByShokoofe = SharedPreferencesHelper.GetString(getApplicationContext(), "teb-par", "limited", "false").equals("true");

        // getExtras() is used without a null check here and below, so the activity must be started
        // with extras.
        final String hideHome = getIntent().getExtras().getString("hideHome");
        if (hideHome != null && hideHome.equals("true")) {
            mShouldHideHome = true;
        }

        if (mShouldHideHome) {
            findViewById(R.id.home_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(ContentDetailActivity.this, MainActivity.class, null, null, false, true, false);
                }
            });
        } else {
            findViewById(R.id.home_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(ContentDetailActivity.this, ContentActivity.class, "callingActivity", "contentDetailActivity", false, true, false);
                }
            });
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.back_button).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mShouldHideHome) {
                    Navigator.ChangeActivitySlide(ContentDetailActivity.this, MainActivity.class, null, null, false, true, false);
                } else {
                    Navigator.ChangeActivitySlide(ContentDetailActivity.this, ContentActivity.class, "callingActivity", "contentDetailActivity", false, true, false);
                }
                return true;
            }
        });

        content = getIntent().getExtras().getParcelable("content");
        findViewById(R.id.toolbar).setVisibility(View.GONE);

        // id stays 0 when "contentId" is missing or not a number, because the parse exception is
        // ignored; the launching item's id is used instead. For example, contentId "abc" with
        // content.id 42 fetches 42.
        long id = 0;
        try {
            id = Long.parseLong(getIntent().getExtras().getString("contentId"));
        } catch (Exception e) {
        }

        if (id == 0 && content != null) {
            id = content.id;
        }
        final ArrayList<Long> objects = new ArrayList<>();
        objects.add(id);
        // The id is always wrapped in a one-element list and sent as a fetch by ids, with no
        // titles.
        MegaItemsFromIdsOrTitles megaItemsFromIdsOrTitles = new MegaItemsFromIdsOrTitles(getApplicationContext(), objects, null);
        megaItemsFromIdsOrTitles.Fetch(new IRemoteDataReceiver() {
            @Override
            public void OnSuccess(Object response) {
                if (response instanceof MegaItemsFromIdsOrTitles) {
                    final MegaItemsFromIdsOrTitles item = (MegaItemsFromIdsOrTitles) response;
                    // Only a single match is used. Zero or several results, like OnFailure, leave
                    // the page with its toolbar hidden and nothing loaded.
                    if (item.contents != null && item.contents.size() == 1) {
                        // The fetched item replaces content, so the launching item's section name
                        // and category id are first copied into a fresh MadarshoSection. That
                        // section is then put on the new item, overriding whatever section it
                        // carried.
                        if (content != null && content.section != null) {
                            MadarshoSection section = new MadarshoSection();
                            section.name = content.section.name;
                            section.drupalCategoryId = content.section.drupalCategoryId;
                            content = item.contents.get(0);
                            content.section = section;
                            loadContent();
                        } else {
                            content = item.contents.get(0);
                            loadContent();
                        }
                    }
                }
            }

            @Override
            public void OnFailure(Object response, String message) {
            }

            @Override
            public boolean isIrrelevant() {
                return false;
            }
        }, false, this);

        findViewById(R.id.font_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog mDialog = DialogMaker.createDialog(ContentDetailActivity.this, 1, null, R.layout.change_font_size, Gravity.CENTER, 0.08, 0, false, 0.86, 0.50);
                mDialog.show();
                final AppCompatSeekBar seekBar = (AppCompatSeekBar) mDialog.findViewById(R.id.mSeekbar);
                final TextView textView = (TextView) mDialog.findViewById(R.id.sampleText);
                // The string "null" is the marker for no stored size; in that case the sample text
                // keeps its layout size.
                final String tempString = SharedPreferencesHelper.GetString(getApplicationContext(), "f-parent", "fontsize", "null");
                if (!tempString.equals("null")) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(tempString));
                }
                // Inverse of the mapping below. The text size in pixels divided by density gives
                // sp, then (sp - 9) * 100 / 13 gives the progress; for example, a stored 15.5 sp
                // gives 6.5 * 100 / 13 = 50.
                seekBar.setProgress((int) (((textView.getTextSize() / DisplayManager.getDensity(getApplicationContext()) - 9) * 100) / 13));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps progress to 9 + progress * 13 / 100 sp, so 0 gives 9 sp, 50 gives
                        // 15.5 sp and 100 gives 22 sp. This only previews the size; nothing is
                        // saved until OK.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (progress * 13 / 100f) + 9);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                mDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same mapping as the preview and stores the size as a string
                        // under "f-parent"/"fontsize". The event is posted after saving, so
                        // subscribers that read the preference see the new value.
                        float size = (seekBar.getProgress() * 13 / 100f) + 9;
                        SharedPreferencesHelper.SetString(getApplicationContext(), "f-parent", "fontsize", String.valueOf(size));
                        mDialog.dismiss();
                        EventBus.getDefault().post(new ChangedFontEvent());
                    }
                });

                mDialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Reads content.id, so it needs content to be set; it runs only from loadContent and from page
     * events.
     */
    private void checkLike() {
        if (LocalLiker.getInstance(getApplicationContext()).hasLiked(content.id)) {
            ((ImageView) findViewById(R.id.like_button)).setImageResource(R.drawable.ic_favorite_darkred_24dp);
        } else {
            ((ImageView) findViewById(R.id.like_button)).setImageResource(R.drawable.ic_favorite_white_24dp);
        }
    }

    public void hideProgress() {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * Runs only after a successful single-item fetch, so content is set here.
     */
    private void loadContent() {
        if (isLimitedByShokoofe) {
            //check limitation
            int currentCounter = Integer.parseInt(SharedPreferencesHelper.GetString(getApplicationContext(), "cur-par", "currentCounter", "0"));
            int maxCounter = Integer.parseInt(RemoteConfigHelper.getRemote("content_threshold"));
            // Blocks only when the counter exceeds the threshold. With a threshold of 3, loads at
            // counts 0 through 3 pass and raise the counter to 4, and the fifth is blocked. A
            // blocked load returns before the toolbar shows, the view is logged or the counter
            // rises.
            if (maxCounter < currentCounter) {
                showDialog();
                return;
            } else {
                currentCounter += 1;
                SharedPreferencesHelper.SetString(getApplicationContext(), "cur-par", "currentCounter", String.valueOf(currentCounter));
            }
        }
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        ActionView actionView = new ActionView(ActionEnum.ViewAnonymousContent, String.valueOf(content.id), null);
        actionView.Log();
        // The fragment goes in without a back stack entry, so back leaves the activity rather than
        // emptying the container.
        FragmentLoader.LoadFragmentNoBackStack(getSupportFragmentManager(), DetailFragment.newInstance(content, mShouldHideHome), R.id.detailContainer, false, getApplicationContext());

        checkLike();

        // Visibility depends on the build; the click listener below is attached either way.
        if (!MyBuildManager.hasShare()) {
            findViewById(R.id.share_button).setVisibility(View.GONE);
        }
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is the web base address followed by the url of whatever item content
                // holds at click time.
                String shareLink = NetworkingConstants.getBaseAddressForWeb() + content.url;
                IntentHelper.shareLink(ContentDetailActivity.this, shareLink, shareLink, "anon-toolbar");
            }
        });

        findViewById(R.id.like_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.StandUp).playOn(v);
                // After toggling, the stored state is read back, so the icon shows what LocalLiker
                // holds rather than an assumed flip.
                LocalLiker.getInstance(getApplicationContext()).toggle(getApplicationContext(), content.id);

                if (LocalLiker.getInstance(getApplicationContext()).hasLiked(content.id)) {
                    ((ImageView) findViewById(R.id.like_button)).setImageResource(R.drawable.ic_favorite_darkred_24dp);
                } else {
                    ((ImageView) findViewById(R.id.like_button)).setImageResource(R.drawable.ic_favorite_white_24dp);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register in onPostResume, so events arrive only while the activity is in
        // the foreground, and each resume cycle registers once.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(DetailPageSelected event) {
        // The event's item becomes content, so later like and share clicks act on it.
        content = event.item;
        checkLike();
    }

    private void showDialog() {
        if (dialog == null) {
            dialog = DialogMaker.createLongerDialog(ContentDetailActivity.this, R.layout.delay_charkhoone_dialog);
            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog and then leaves the page through onBackPressed.
                    dialog.dismiss();
                    onBackPressed();
                }
            });

            dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK opens TebyanCharkhooneActivity with shouldBack set to "true" and leaves
                    // this dialog as it is.
                    Navigator.ChangeActivitySlide(ContentDetailActivity.this, TebyanCharkhooneActivity.class, "shouldBack", "true", false, true, false);
                }
            });
        }
        // Guards against showing the cached dialog twice when the limit is hit again while it is
        // open.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
