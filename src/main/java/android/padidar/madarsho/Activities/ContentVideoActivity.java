/*
 * Plays a video whose URL comes from the "video" intent extra, optionally gated by a Charkhoone
 * subscription. When hasDelayedCharkhoone is off, playback starts at once. When it is on, the
 * first video (tracked by the "seenOneVideo" preference) plays free, and later ones need an
 * IabHelper from CharkhooneHelper and an inventory query. The query's listener either plays the
 * video when the subscription SKU has a purchase, or shows a dialog whose dismissal finishes the
 * activity. A purchases-updated broadcast runs the same query again through receivedBroadcast.
 */
package android.padidar.madarsho.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.CharkhooneHelper;
import android.padidar.madarsho.Utility.CultureHelper;
import android.padidar.madarsho.Utility.DialogMaker;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.billingclient.util.IabBroadcastReceiver;
import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;

public class ContentVideoActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {
    private IabHelper mHelper;

    /**
     * Set once the player is prepared, from VideoView.getDuration in milliseconds.
     */
    private int videoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_video);
        Navigator.HandleAskUsButton(this);

        ((IScreenTracker) getApplication()).trackScreen("contentVideo");

        CultureHelper.ChangeCulture(this, "fa");

        if (!MyBuildManager.hasDelayedCharkhoone()) {
            handleVideo();
        } else {
            String seen = SharedPreferencesHelper.GetString(getApplicationContext(), "del-char-parent", "seenOneVideo", "false");
            if (seen.equals("false")) {
                // The flag is written before playback begins, so the free view counts as used as
                // soon as this screen opens.
                SharedPreferencesHelper.SetString(getApplicationContext(), "del-char-parent", "seenOneVideo", "true");
                handleVideo();
            } else {
                handleCharkhoone();
            }
        }
    }

    private void handleVideo() {
        String url = this.getIntent().getExtras().getString("video");
        Log.d("melog", url);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);

        MediaController mediaController = new
                MediaController(this, false);

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url));
        // Start is requested before the prepared listener is set; the progress view is hidden only
        // from onPrepared.
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                findViewById(R.id.progress).setVisibility(View.GONE);
                videoDuration = videoView.getDuration();
            }

        });
    }

    public void handleCharkhoone() {
        // The helper is fetched asynchronously the first time. OnFailure does nothing, so the
        // screen stays as it is, and later calls reuse the stored helper.
        if (mHelper == null) {
            CharkhooneHelper.getHelper(getApplicationContext(), new IRemoteDataReceiver() {
                @Override
                public void OnSuccess(Object response) {
                    if (response instanceof IabHelper) {
                        mHelper = (IabHelper) response;
                        // The receiver is registered only after mHelper is assigned, so
                        // receivedBroadcast always finds a helper.
                        IabBroadcastReceiver broadcastReceiver = new IabBroadcastReceiver(ContentVideoActivity.this);
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(broadcastReceiver, broadcastFilter);
                        try {
                            // If a query is already running, the exception is ignored and this
                            // request is dropped; the running query still reports to the same
                            // listener.
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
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
            });
        } else {
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
            }
        }
    }

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showDialog();
                return;
            }

            // Only a purchase of the subscription SKU unlocks playback; no purchase, like a failed
            // query, leads to the dialog.
            if (inventory.getPurchase(CharkhooneHelper.getSubscriptionSku()) != null) {
                handleVideo();
            } else {
                showDialog();
            }
        }
    };

    private void showDialog() {
        // A new dialog is built on each call.
        final Dialog dialog = DialogMaker.createStandardDialog(ContentVideoActivity.this, R.layout.delay_charkhoone_dialog);
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK records "dum-par"/"seen" as "true" before opening CharkhooneActivity with
                // shouldBack set to "true".
                SharedPreferencesHelper.SetString(getApplicationContext(), "dum-par", "seen", "true");
                Navigator.ChangeActivitySlide(ContentVideoActivity.this, CharkhooneActivity.class, "shouldBack", "true", false, true, false);
            }
        });
        // Any dismissal, Cancel included, finishes the activity, so a locked video never stays on
        // an empty player.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the "fa" culture again on pause, as onCreate does.
        CultureHelper.ChangeCulture(this, "fa");
    }

    @Override
    public void receivedBroadcast() {
        // Called for purchase-update broadcasts, so a new subscription can unlock playback without
        // reopening the screen.
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
        }
    }

}
