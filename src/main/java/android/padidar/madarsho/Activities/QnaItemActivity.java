/*
 * Shows a list of QnaCategoryView.QnaItem entries that arrive as a JSON string in the intent extra
 * "items". onCreate sets up the layout, screen tracking and back button, hides the placeholder
 * text, then parses the extra with Gson and passes the list to onDataReceived, which either shows
 * the placeholder or binds a QnaItemsAdapter to the RecyclerView.
 */
package android.padidar.madarsho.Activities;

import android.os.Bundle;
import android.padidar.madarsho.Adapters.QnaItemsAdapter;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.ViewModels.QnaCategoryView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class QnaItemActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna_item);
        ((IScreenTracker) getApplication()).trackScreen("qnaItem");
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.soonText).setVisibility(View.INVISIBLE);
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic element type, so Gson builds QnaItem objects
        // instead of maps; the intent must carry extras, since getExtras() returns null otherwise
        // and this line throws.
        onDataReceived((ArrayList<QnaCategoryView.QnaItem>) gson.fromJson(getIntent().getExtras().getString("items"),
                new TypeToken<ArrayList<QnaCategoryView.QnaItem>>() {
                }.getType()));
    }

    private void onDataReceived(ArrayList<QnaCategoryView.QnaItem> qnaItems) {
        // An empty list shows the placeholder and sets no adapter, so the RecyclerView stays
        // blank.
        if (qnaItems.size() == 0)
            findViewById(R.id.soonText).setVisibility(View.VISIBLE);
        else {
            findViewById(R.id.soonText).setVisibility(View.INVISIBLE);
            recyclerView.setAdapter(new QnaItemsAdapter(QnaItemActivity.this, qnaItems));
        }
    }

}
