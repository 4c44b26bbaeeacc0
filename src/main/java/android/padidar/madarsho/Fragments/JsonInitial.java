/*
 * Entry screen of the JSON viewer. Two buttons ask the hosting JsonActivity to show either "user"
 * or "data", and the screen is reported to the application's tracker as "json".
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Activities.JsonActivity;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class JsonInitial extends Fragment {

    public static JsonInitial newInstance() {
        JsonInitial fragment = new JsonInitial();
        return fragment;
    }

    public JsonInitial() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_json_initial, container, false);
        // The buttons are wired before the view is returned, so they work as soon as it is shown.
        Assign(view);
        ((IScreenTracker)getActivity().getApplication()).trackFragment("json");

        return view;
    }

    /**
     * The casts require the host activity to be a JsonActivity; any other host throws
     * ClassCastException on click. getActivity is read when the button is clicked, not when it is
     * wired.
     */
    private void Assign(View view) {
        view.findViewById(R.id.userButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((JsonActivity) getActivity()).show("user");
            }
        });
        view.findViewById(R.id.dataButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((JsonActivity) getActivity()).show("data");

            }
        });
    }


}
