/*
 * Lists the feedback messages returned for the device's Firebase token and lets the user write a
 * new one. The list is fetched again on every resume, so coming back from FeedbackActivity shows
 * the latest messages. The spinner and the empty text are switched around each fetch.
 */
package android.padidar.madarsho.Activities;

import android.os.Bundle;
import android.padidar.madarsho.Adapters.MessagesAdapter;
import android.padidar.madarsho.Dtos.Feedbacks;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.TokenHelper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class MessagesActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    View sendMessage, emptyText, backButton,progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        ((IScreenTracker) getApplication()).trackScreen("messages");

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        sendMessage = findViewById(R.id.sendMessage);
        emptyText = findViewById(R.id.emptyText);
        backButton = findViewById(R.id.backButton);
        progress = findViewById(R.id.progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        emptyText.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The FAQ button is wired up but hidden, so its listener only fires if the view is made
        // visible.
        findViewById(R.id.faqButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.faqButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlide(MessagesActivity.this,QnaCategoryActivity.class,null,null,false,true,false);
            }
        });
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any extras on this intent are taken as coming from the pezeshki flow, and their
                // "pezeshki" string is passed on under the same key.
                if (MessagesActivity.this.getIntent().getExtras()!=null) // come from pezeshki
                    Navigator.ChangeActivitySlide(MessagesActivity.this, FeedbackActivity.class,
                            "pezeshki",MessagesActivity.this.getIntent().getExtras().getString("pezeshki"), false, true, false);
                else
                    Navigator.ChangeActivitySlide(MessagesActivity.this, FeedbackActivity.class, null, null, false, true, false);

            }
        });
    }

    /**
     * Shows the spinner, fetches the feedbacks and fills the list; a non-empty list gets a new
     * adapter, while a null or empty one shows the empty text.
     */
    private void loadMessages() {
        emptyText.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        Feedbacks feedbacks = new Feedbacks(getApplicationContext(), TokenHelper.getFirebaseToken());
        feedbacks.Fetch(new IRemoteDataReceiver() {
            @Override
            public void OnSuccess(Object data) {
                if (data instanceof Feedbacks) {
                    Feedbacks result = (Feedbacks) data;
                    Log.d("MessagesActivity",result.toString());
                    progress.setVisibility(View.INVISIBLE);
                    if (result.feedbacks != null && result.feedbacks.size() != 0) {
                        MessagesAdapter adapter = new MessagesAdapter(getApplicationContext(), result.feedbacks);
                        recyclerView.setAdapter(adapter);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }

            }

            // On failure the spinner is hidden with no message, and the list stays as it was.
            @Override
            public void OnFailure(Object data,String msg) {
                progress.setVisibility(View.INVISIBLE);
            }

            // Always reports this receiver as relevant.
            @Override
            public boolean isIrrelevant() {
                return false;
            }
        }, true, this);
    }


    /**
     * onPostResume runs after every resume, including the first, so the first load happens here
     * rather than in onCreate.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        loadMessages();
    }
}
