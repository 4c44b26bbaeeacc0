/*
 * Shows question categories in a three-column grid, taken either from a JSON list handed in by the
 * caller or from the server. A list passed in arrives as a "children" JSON string; with no extras,
 * or an empty string, the activity fetches the categories online instead.
 */
package android.padidar.madarsho.Activities;

import android.os.Bundle;
import android.padidar.madarsho.Adapters.QnaCategoryAdapter;
import android.padidar.madarsho.Dtos.QnaCategoryDto;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.Toaster;
import android.padidar.madarsho.ViewModels.QnaCategoryView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class QnaCategoryActivity extends AppCompatActivity {
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna_category);
        ((IScreenTracker) getApplication()).trackScreen("qnaCategory");
        // When extras are missing, getExtras() returns null and the exception is swallowed, so the
        // title keeps its layout text.
        try{((TextView) findViewById(R.id.topText)).setText(getIntent().getExtras().
                getString("categoryName"));}
       catch (Exception e){}
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        // No extras, or an empty "children" string, falls back to the network; otherwise the
        // string is parsed locally and no request is made.
        if (getIntent().getExtras() == null) loadCategoriesOnline();
        else {
            String result = getIntent().getExtras().getString("children");
            if (TextUtils.isEmpty(result)) loadCategoriesOnline();
            else loadCategoriesFromString(result);
        }
    }

    /**
     * Parses a JSON array of QnaCategoryView through a TypeToken, since Gson needs the generic
     * list type to build each element, then hides the spinner and shows the grid.
     */
    private void loadCategoriesFromString(String result) {
        ArrayList<QnaCategoryView> categories =
                new Gson().fromJson(result, new TypeToken<ArrayList<QnaCategoryView>>() {
                }.getType());
        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        QnaCategoryAdapter qnaCategoryAdapter = new QnaCategoryAdapter(this,
                categories);
        recyclerView.setAdapter(qnaCategoryAdapter);
    }

    private void loadCategoriesOnline() {
        QnaCategoryDto qnaCategoryDto = new QnaCategoryDto(getApplicationContext());
        // The result is cast to QnaCategoryDto without a type check. On failure the spinner is
        // hidden and an error is shown.
        qnaCategoryDto.Fetch(new IRemoteDataReceiver() {
            @Override
            public void OnSuccess(Object data) {
                findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                QnaCategoryDto categoryDto = (QnaCategoryDto) data;
                QnaCategoryAdapter qnaCategoryAdapter = new QnaCategoryAdapter(QnaCategoryActivity.this,
                        categoryDto.categories);
                recyclerView.setAdapter(qnaCategoryAdapter);
            }

            @Override
            public void OnFailure(Object data,String msg) {
                findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                Toaster.Toast("خطا در لود کردن اطلاعات", getApplicationContext(), true);
            }

            // Always reports this receiver as relevant.
            @Override
            public boolean isIrrelevant() {
                return false;
            }
        }, true, this);
    }
}
