/*
 * Shows the questions and answers of one category, passed in as JSON under the "selectedItem"
 * extra. onCreate parses the JSON with Gson, and handleCategories either fills the list or, when
 * there are no questions, shows the soon text, then sets the title.
 */
package android.padidar.madarsho.Activities;

import android.os.Bundle;
import android.padidar.madarsho.Adapters.QnasAdapter;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.ViewModels.QnaCategoryView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class QnaActivity extends AppCompatActivity {
    ArrayList<QnaCategoryView.Qna>qnas;
    RecyclerView recyclerView;
    TextView topText;
    View backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna);
        findViewById(R.id.soonText).setVisibility(View.INVISIBLE);
        ((IScreenTracker) getApplication()).trackScreen("qna");
        recyclerView=(RecyclerView)findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
topText=(TextView)findViewById(R.id.topText);
        backButton=findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String result = this.getIntent().getExtras().getString("selectedItem");
        QnaCategoryView category = new Gson().fromJson(result, QnaCategoryView.class);
        handleCategories(category);

    }

    /**
     * A null or empty qnas list shows the soon text instead of an adapter; the title is set from
     * the category name in both cases.
     */
    private void handleCategories(QnaCategoryView category) {
    qnas=category.qnas;
        if (qnas==null||qnas.size()==0)
            findViewById(R.id.soonText).setVisibility(View.VISIBLE);
        else {
            findViewById(R.id.soonText).setVisibility(View.INVISIBLE);
            QnasAdapter qnasAdapter = new QnasAdapter(this,category.qnas);
            recyclerView.setAdapter(qnasAdapter);
        }
        topText.setText(category.name);
    }
}
