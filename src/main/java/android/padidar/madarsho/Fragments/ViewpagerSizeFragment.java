/*
 * Shows one pregnancy page with a header naming the week held in PageState, an HTML text passed in
 * the arguments, and, when enough images are passed, an image loaded through BitmapHelper. Tapping
 * anywhere on the page posts a ViewmoreEvent on the default EventBus for the rest of the app to
 * handle.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.CustomComponents.FarsiTextView;
import android.padidar.madarsho.Events.ViewmoreEvent;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Utility.BitmapHelper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ViewpagerSizeFragment extends Fragment {

    View rootView;
    public ViewpagerSizeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_purple_viewpager_size,container,false);
        // Assign reads rootView, so it must run after the inflate above.
        Assign();
        ((IScreenTracker) getActivity().getApplication()).trackFragment("vpSize");
        return rootView;
    }
    public void Assign(){

        // The whole page is the tap target, and the event carries the tag "size" so a subscriber
        // can tell which page sent it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ViewmoreEvent("size"));
            }
        });

        // selectedWeek is read once, when the view is built, so week 12 gives the header ending in
        // " 12" and later changes to PageState do not update it.
        String header = "بارداری شما در هفته " + PageState.getInstance().selectedWeek;
        ((TextView) rootView.findViewById(R.id.viewMoreText)).setText(header);

        // No factory method sets arguments here, so the creator must supply a bundle with "text"
        // or getArguments() is null and this line throws.
        String text = getArguments().getString("text");
        // TextUtils.isEmpty is true for both null and "", and either one shows noDataText and
        // skips the image.
        if (TextUtils.isEmpty(text)){
            rootView.findViewById(R.id.noDataText).setVisibility(View.VISIBLE);
        }
        else {
            ((FarsiTextView) rootView.findViewById(R.id.textView)).setHtmlText(text);
            ArrayList images = getArguments().getParcelableArrayList("images");
            // Both a null list and one with fewer than two entries skip the load, and the image
            // view then keeps whatever the layout gives it.
            if (images!=null && images.size()>=2)
                BitmapHelper.loadImage(getContext(), (ImageView) rootView.findViewById(R.id.image), images, "fruit", rootView.findViewById(R.id.imageProgress), false);
        }

    }
}
