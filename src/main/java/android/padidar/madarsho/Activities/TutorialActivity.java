/*
 * Shows tutorials in a two-column grid, fetched once by TutorialsDto when the activity is created;
 * success fills a TutorialAdapter, failure hides the progress and shows a toast.
 */
package android.padidar.madarsho.Activities;

import android.os.Bundle;
import android.padidar.madarsho.Adapters.TutorialAdapter;
import android.padidar.madarsho.Dtos.TutorialsDto;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Toaster;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Navigator wires up the ask-us button for this screen.
        Navigator.HandleAskUsButton(TutorialActivity.this);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        // Filled only when the fetch succeeds; the adapter is created at that point and given this
        // list.
        final ArrayList tutorialViewModels = new ArrayList<>();
        new TutorialsDto(getApplicationContext()).Fetch(new IRemoteDataReceiver() {
            @Override
            public void OnFailure(Object data, String description) {
                // On failure the recycler gets no adapter and stays empty.
                findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                Toaster.Toast("خطا در لود کردن اطلاعات", getApplicationContext(), true);
            }

            @Override
            public void OnSuccess(Object result) {
                findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                // The result must be a TutorialsDto; its tutorials become the grid items.
                tutorialViewModels.addAll(((TutorialsDto)result).tutorials);
                TutorialAdapter tutorialAdapter = new TutorialAdapter(TutorialActivity.this, tutorialViewModels);
                recyclerView.setAdapter(tutorialAdapter);
            }

            @Override
            public boolean isIrrelevant() {
                // Returning false keeps the fetch result from being ignored.
                return false;
            }
        }, false, this);
    }
}
