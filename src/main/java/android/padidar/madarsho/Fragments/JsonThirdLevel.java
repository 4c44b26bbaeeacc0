/*
 * Shows one JSON dump chosen by the "entity" argument. "user" serializes the current user from
 * ThisUser, and "data" serializes the ApplicationData singleton, both with Gson. Any other value,
 * or no value, leaves the text view as inflated.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.ThisUser;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

public class JsonThirdLevel extends Fragment {

    String mode;

    public static JsonThirdLevel newInstance() {
        JsonThirdLevel fragment = new JsonThirdLevel();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getString("entity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_json_third_level, container, false);
        ((IScreenTracker)getActivity().getApplication()).trackFragment("json3");

        // With no entity argument, the bare layout is returned.
        if (mode == null)
            return view;

        // The comparison is done on the lower-cased value, so "User" or "DATA" also match.
        if (mode.toLowerCase().equals("user")) {
            // A line break is added after every comma, so each field goes on its own line:
            // {"a":1,"b":2} shows "b":2 on a second line. Commas inside string values are split
            // the same way.
            String json = new Gson().toJson(ThisUser.getInstance().user).replace(",", ",\n");
            ((TextView) view.findViewById(R.id.jsonTextView)).setText(json);

        } else if (mode.toLowerCase().equals("data")) {
            String json = new Gson().toJson(ApplicationData.getInstance()).replace(",", ",\n");
            ((TextView) view.findViewById(R.id.jsonTextView)).setText(json);
        }

        return view;
    }

}
