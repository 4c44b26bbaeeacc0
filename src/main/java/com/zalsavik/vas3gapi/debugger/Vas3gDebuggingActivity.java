/*
 * Shows a text log on screen. On creation the activity inflates its layout, builds the log helper,
 * binds the close button, the refresh button and the content view, and then loads the text once.
 * Refresh reloads the text and shows a short toast, and close finishes the activity.
 */
package com.zalsavik.vas3gapi.debugger;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsavik.vas3gapi.R;

public class Vas3gDebuggingActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vas3g_debugging);

        initialize();
    }

    /**
     * Created in initialize with this activity as its argument; refreshLog displays whatever
     * string its d() method returns.
     */
    private com.zalsavik.vas3gapi.b.a logHelper;

    private String logContent;
    private ImageButton closeButton;
    private ImageButton refreshButton;
    private TextView contentView;

    private void initialize() {
        // The helper must be built before setListeners, because setListeners calls refreshLog at
        // once and that reads from both the helper and contentView.
        logHelper = new com.zalsavik.vas3gapi.b.a(this);
        findViews();
        setListeners();
    }

    private void findViews() {
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        refreshButton = (ImageButton) findViewById(R.id.refreshButton);
        contentView = (TextView) findViewById(R.id.content);
    }

    private void setListeners() {
        // Fills the view once before any click, so the screen opens with the current text and not
        // with an empty view.
        refreshLog();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLog();
                Toast.makeText(Vas3gDebuggingActivity.this, "The Log is refreshed", Toast.LENGTH_SHORT).show();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void refreshLog() {
        // The view is emptied first, so if the read fails the old text is not left on screen.
        contentView.setText("");
        logContent = logHelper.d();
        contentView.setText(logContent);
    }
}
