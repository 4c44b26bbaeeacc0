/*
 * Reads the week from the shared PageState singleton when the view is created, writes it into the
 * header, then asks the content server for that week's text and sets it as HTML once the reply
 * arrives.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.Network.NetworkManager;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "husbands" tab of the pregnant landing pager: the husband's tip for the selected week, read
 * from the content server. On failure the text stays empty.
 */
public class ViewpagerHusbandFragment extends Fragment {

    /**
     * Kept in a field so the asynchronous callback can reach the text view after onCreateView has
     * returned.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_viewpager_husband, container, false);

        ((IScreenTracker) getActivity().getApplication()).trackFragment("vpHusband");

        // Read once per view creation, so a later change to selectedWeek shows only when this page
        // is rebuilt.
        int week = PageState.getInstance().selectedWeek;
        ((TextView) rootView.findViewById(R.id.headerText)).setText("هفته " + String.valueOf(week));

        NetworkManager.with(getContext()).contentClient().getHusbandWeek(week).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null context means the fragment was detached before the reply came, so its
                // views are left alone.
                if (getContext() == null)
                    return;
                // An error status or a null body leaves the text view as inflated.
                if (response.isSuccessful() && response.body() != null)
                    ((FarsiTextView) rootView.findViewById(R.id.textView)).setHtmlText(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });

        return rootView;
    }
}
