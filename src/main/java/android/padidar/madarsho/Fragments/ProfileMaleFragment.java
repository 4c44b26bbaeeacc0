/*
 * Saves status 4 for the user when the save button is tapped, then refreshes the user and opens
 * JavanehMaleActivity. While resumed, each SabtTapped event builds a fresh UserChange and syncs it
 * through Sinker with this fragment as receiver. OnSuccess handles two steps in order: the
 * accepted UserChange starts a User fetch, and the fetched User clears the Videos cache, posts
 * SabtedEvent and navigates.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Activities.JavanehMaleActivity;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Dtos.Videos;
import android.padidar.madarsho.Events.SabtTapped;
import android.padidar.madarsho.Events.SabtedEvent;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.Sinker;
import android.padidar.madarsho.Utility.Toaster;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileMaleFragment extends Fragment implements IRemoteDataReceiver {

    public static ProfileMaleFragment newInstance() {
        ProfileMaleFragment fragment = new ProfileMaleFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_profile_male, container, false);
        final IScreenTracker screenTracker = (IScreenTracker) getActivity().getApplication();
        screenTracker.trackFragment("profileMale");
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(SabtTapped event) {
        // Responds to every SabtTapped while resumed and checks no pager position. Each tap builds
        // a new change holding only status 4.
        UserChange userChange = new UserChange(getContext());
        userChange.added= new User(getContext());
        userChange.added.status = 4;
        Sinker.sync(getContext(),userChange,this);
    }

    @Override
    public void OnSuccess(Object context) {

        if(context instanceof UserChange) {
            // Fetching the user sends a second OnSuccess carrying a User.
            new User(getContext()).Fetch(this,true, getActivity());
        }
        if(context instanceof User) {
            // The videos cache is invalidated before navigating, so the next screen reloads it for
            // the new status.
            new Videos(getContext()).InvalidateCache();
            EventBus.getDefault().post(new SabtedEvent());
            Navigator.ChangeActivitySlide(getActivity(), JavanehMaleActivity.class, null, null, true, true, false);
        }

    }

    @Override
    public void OnFailure(Object context, String message) {

        // The toast appears only when the sync fails; SabtedEvent(false) is posted for any
        // failure.
        if(context instanceof UserChange) {
            Toaster.Toast("خطا در ثبت اطلاعات", getContext(), true);
        }
        EventBus.getDefault().post(new SabtedEvent(false));
    }

    @Override
    public boolean isIrrelevant() {
        // Once the fragment is detached and has no context, it reports itself irrelevant.
        return getContext() == null;
    }
}
