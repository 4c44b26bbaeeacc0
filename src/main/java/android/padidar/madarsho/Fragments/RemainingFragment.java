package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the JsonSecondLevel debug pager. Like DisplayFragment it ignores the "entity"
 * argument; it shows the json text view empty.
 */
public class RemainingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_json_third_level, container, false);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("remaining");
        return view;
    }
}
