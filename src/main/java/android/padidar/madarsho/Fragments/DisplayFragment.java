/*
 * Shows a text report of the device: the screen size in pixels and divided by density, the density
 * itself, how long a user fetch took, free memory, and the horizontal and vertical dpi.
 * onCreateView starts the fetch with this fragment as the receiver. The report is built only when
 * OnSuccess arrives, and the response itself is not read.
 */
package android.padidar.madarsho.Fragments;

import android.app.ActivityManager;
import android.os.Bundle;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.DisplayManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DisplayFragment extends Fragment implements IRemoteDataReceiver {
    View v;
    /**
     * Set when the instance is constructed, so the fetch duration also counts the time before
     * onCreateView.
     */
    final long initialTime = System.currentTimeMillis();
    String mode;
    public static DisplayFragment newInstance() {
        DisplayFragment fragment = new DisplayFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_display, container, false);
        ((IScreenTracker) getActivity().getApplication()).trackFragment("display");
        new User(getContext()).Fetch(this, false, getActivity());
        return v;
    }

    @Override
    public void OnSuccess(Object response) {
        // A user read from the cache is handed on without asking isIrrelevant.
        if (isIrrelevant()) return;
        int height = DisplayManager.displayHeight(getActivity());
        int width = DisplayManager.displayWidth(getActivity());

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The division is done on longs before widening, so fractions are dropped: 1,572,864 bytes
        // gives 1, shown as 1.0.
        double availableMegs = mi.availMem / 1048576L;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float xPhysical = metrics.xdpi;
        float yPhysical = metrics.ydpi;

        // Each size divided by density gives dp, e.g. 1920 px at density 3 is 640. The
        // "Percentage" line holds the xdpi and ydpi values.
        String info = "Height: " + height + " === " + height / DisplayManager.getDensity() +
                "\nWidth: " + width + " === " + width / DisplayManager.getDensity() +
                "\n\nDensity: " + DisplayManager.getDensity() +
                "\nFetch Duration : " + (System.currentTimeMillis() - initialTime) +
                "\nAvailable ram : " + availableMegs +
                "\nPercentage : " + xPhysical + " === " + yPhysical;

        TextView textView = v.findViewById(R.id.displayTextView);
        textView.setText(info);
    }

    @Override
    public void OnFailure(Object sender, String error) {

    }

    @Override
    public boolean isIrrelevant() {
        // A null context means the fragment is no longer attached, so a late response is dropped.
        return getContext() == null;
    }
}
