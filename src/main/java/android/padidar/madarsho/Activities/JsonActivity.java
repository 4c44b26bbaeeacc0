/*
 * Shows data in two levels: onCreate tracks the screen as "json" and loads JsonInitial into the
 * container, and show(string) then loads JsonSecondLevel built from that string.
 */
package android.padidar.madarsho.Activities;

import android.os.Bundle;
import android.padidar.madarsho.Fragments.JsonInitial;
import android.padidar.madarsho.Fragments.JsonSecondLevel;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.support.v7.app.AppCompatActivity;

public class JsonActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_json);
        ((IScreenTracker) getApplication()).trackScreen("json");

        FragmentLoader.LoadFragment(getSupportFragmentManager(), JsonInitial.newInstance(),R.id.container, false, getApplicationContext());
    }

    /**
     * Loads JsonSecondLevel for the given string into the same container as JsonInitial, with the
     * same false flag that onCreate uses.
     */
    public void show(String string){
        FragmentLoader.LoadFragment(getSupportFragmentManager(), JsonSecondLevel.newInstance(string),R.id.container, false, getApplicationContext());

    }



}
