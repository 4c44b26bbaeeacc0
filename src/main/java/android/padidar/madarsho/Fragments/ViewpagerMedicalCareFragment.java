package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.Events.ViewmoreEvent;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

/**
 * Pager page of the TTC home showing one medical care: LandingFragment picks it at random from
 * the week overview and passes its "title" and "text". A tap asks for the full medical care view.
 */
public class ViewpagerMedicalCareFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_viewpager_medical_care, container, false);

        Assign();

        ((IScreenTracker) getActivity().getApplication()).trackFragment("vpMedicalCare");

        return rootView;
    }

    public void Assign() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ViewmoreEvent("medicalCare"));
            }
        });

        // Without prenatal cares in the week overview the arguments are empty and only the view
        // more line shows.
        String title = getArguments().getString("title");
        String text = getArguments().getString("text");
        if (TextUtils.isEmpty(title))
            return;
        ((FarsiTextView) rootView.findViewById(R.id.headerText)).setHtmlText(title);
        if (!TextUtils.isEmpty(text))
            ((FarsiTextView) rootView.findViewById(R.id.textView)).setHtmlText(text);
    }
}
