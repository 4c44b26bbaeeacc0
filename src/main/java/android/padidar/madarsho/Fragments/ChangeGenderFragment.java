/*
 * Lets the user pick between a male and a female option on a switch and, on confirmation, sends a
 * status change and moves on. With the switch on, register hides its label, shows progress and
 * syncs a UserChange whose added User has status 3. OnSuccess then invalidates the cached Videos
 * and refetches the User, and once the User arrives it opens FillLmpActivity. With the switch off,
 * register just goes back, and a failure restores the label and hides the progress view.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Activities.FillLmpActivity;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Dtos.Videos;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Sinker;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ChangeGenderFragment extends Fragment implements IRemoteDataReceiver {
    SwitchCompat aSwitch;
    View textView;
    View progress;

    public ChangeGenderFragment() {
    }

    public static ChangeGenderFragment newInstance() {
        ChangeGenderFragment fragment = new ChangeGenderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_gender, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((IScreenTracker) getActivity().getApplication()).trackFragment("changeGender");

        aSwitch = view.findViewById(R.id.switchCompat);
        textView = view.findViewById(R.id.registerText);
        progress = view.findViewById(R.id.progress);

        view.findViewById(R.id.register).setOnClickListener(view1 -> {
            // The label's visibility acts as a busy flag. While a sync is in flight the label is
            // invisible, so further taps do nothing.
            if (textView.getVisibility() == View.VISIBLE) {
                if (aSwitch.isChecked()) {
                    textView.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.VISIBLE);

                    // Only the added User carries the new status. This fragment is the receiver,
                    // so the reply arrives in OnSuccess or OnFailure.
                    UserChange userChange = new UserChange(getContext());
                    userChange.added = new User(getContext());
                    userChange.added.status = 3;
                    Sinker.sync(getContext(), userChange, ChangeGenderFragment.this);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        // The two option views only set the switch; nothing is sent until register is tapped.
        view.findViewById(R.id.maleOption).setOnClickListener(view12 -> {
            aSwitch.setChecked(false);
        });
        view.findViewById(R.id.femaleOption).setOnClickListener(view13 -> {
            aSwitch.setChecked(true);
        });
    }

    @Override
    public void OnSuccess(Object obj) {
        if (obj instanceof UserChange) {
            // This is a two-step chain: the sync reply clears the video cache and refetches the
            // User, and only the User result navigates on.
            new Videos(getContext()).InvalidateCache();
            new User(getContext()).Fetch(ChangeGenderFragment.this, true, getActivity());
        } else if (obj instanceof User) {
            Navigator.ChangeActivity(getActivity(), FillLmpActivity.class, true);
        }
    }

    @Override
    public void OnFailure(Object object, String errorMessage) {
        // Showing the label again re-enables register, so the user can retry.
        textView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports the receiver as irrelevant once the fragment has lost its context.
     */
    @Override
    public boolean isIrrelevant() {
        return getContext() == null;
    }
}
