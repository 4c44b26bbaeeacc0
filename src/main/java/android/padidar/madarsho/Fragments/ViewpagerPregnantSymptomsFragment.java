/*
 * Shows one randomly chosen symptom out of the ids passed in the "symptomIds" argument, hiding the
 * progress indicator and fading in the image and the view-more row once a symptom is found. Users
 * who are not pregnant get the purple view-more text and chevron. Tapping the card posts a
 * ViewmoreEvent "symptoms", and the shown symptom's id is stored in PageState.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.Dtos.SubDtos.Content;
import android.padidar.madarsho.Events.ViewmoreEvent;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ApplicationData;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class ViewpagerPregnantSymptomsFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purple_viewpager_pregnant_symptoms, container, false);

        Assign();

        ((IScreenTracker) getActivity().getApplication()).trackFragment("vpPregnantSymptoms");

        return rootView;
    }

    public void Assign() {
        // Only the view-more text color and chevron image change for users who are not pregnant.
        if (!ThisUser.getInstance().isPregnant()) {
            //change to purple colors
            ((TextView) rootView.findViewById(R.id.viewMoreText)).setTextColor(ContextCompat.getColor(getContext(), R.color.lightPurple));
            ((ImageView) rootView.findViewById(R.id.viewMoreChevron)).setImageResource(R.drawable.ic_expand_more_purple_18dp);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ViewmoreEvent("symptoms"));
            }
        });

        //show symptom
        long[] symptomIds = this.getArguments().getLongArray("symptomIds");
        if (symptomIds != null && symptomIds.length > 0) {
            // nextInt requires a bound above zero, so an empty array is not reached here.
            int randIndex = new Random().nextInt((symptomIds.length));
            // Looks up a random id; if it is not found, the first id is tried instead.
            Content symp = ApplicationData.getInstance().getSymptom(getContext(), symptomIds[randIndex]);
            if (symp == null)
                symp = ApplicationData.getInstance().getSymptom(getContext(), symptomIds[0]);
            // When neither lookup finds a symptom, the progress indicator stays visible and the
            // image and view-more row stay hidden.
            if (symp == null)
                return;
            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
            rootView.findViewById(R.id.image).animate().alpha(1);
            rootView.findViewById(R.id.viewMore).animate().alpha(1);
            ((FarsiTextView) rootView.findViewById(R.id.headerText)).setHtmlText(symp.title);
            // Recorded in the shared PageState singleton, so code that reads it sees the symptom
            // that is on screen.
            PageState.getInstance().selectedSymptomId = symp.id;
            // With no body text the header is moved down 12 dp, e.g. 36 px at density 3, instead
            // of leaving empty space under it.
            if (TextUtils.isEmpty(symp.text))
                rootView.findViewById(R.id.headerText).animate().translationY(12 * DisplayManager.getDensity());
            else
                ((FarsiTextView) rootView.findViewById(R.id.textView)).setHtmlText(symp.text);
        }
    }
}
