/*
 * Inflates one static layout and holds no state of its own, so the fragment can be created and
 * thrown away at any point.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Placeholder with a progress indicator that fills MainActivity's container until the landing
 * fragment replaces it.
 */
public class InitialLoading extends Fragment {

    /**
     * The arguments bundle is empty, but setting it means getArguments returns a bundle rather
     * than null.
     */
    public static InitialLoading newInstance() {
        InitialLoading fragment = new InitialLoading();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_initial_loading, container, false);
    }
}
