/*
 * Shows a single section passed as JSON in the "section" extra, without tabs. The JSON is parsed
 * only for its name, used in the header and the analytics log. The unchanged extra string is
 * passed to a MadarshoCategoryFragment placed in the container.
 */
package android.padidar.madarsho.Activities;

import android.os.Bundle;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Fragments.MadarshoCategoryFragment;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

public class CategoryUnloadedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_unloaded);

        ((IScreenTracker) getApplication()).trackScreen("category-unloaded");

        // A missing extra parses to null, and the next line then throws on section.name.
        MadarshoSection section = new Gson().fromJson(getIntent().getExtras().getString("section") , MadarshoSection.class);
        new ActionView(ActionEnum.ViewAnonymousCategory , section.name, "unloaded").Log();

        ((TextView) findViewById(R.id.headerText)).setText(section.name);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The fragment receives the original extra string rather than a re-serialized copy of the
        // parsed section.
        FragmentLoader.LoadFragmentNoBackStack(getSupportFragmentManager() , MadarshoCategoryFragment.newInstance(getIntent().getExtras().getString("section"),false), R.id.container, false,getApplicationContext());

    }
}
