/*
 * A bottom sheet for reviewing and deleting the user's weight records. It holds a list of weights,
 * a select-all checkbox, a delete button shown while any weight is selected, and a child height
 * and weight editor. The selection lives in PageState.selectedUserWeights. Deleting removes those
 * weights from ThisUser's user, clears them from the selection and syncs the removal through
 * Sinker. A subclass overrides getLayout, getMode and getHeightWeightFragment to reuse the same
 * flow.
 */
package android.padidar.madarsho.DialogFragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.padidar.madarsho.Adapters.EditWeightsAdapter;
import android.padidar.madarsho.CustomComponents.OnSwipeTouchListener;
import android.padidar.madarsho.Dtos.SubDtos.UserWeight;
import android.padidar.madarsho.Dtos.User;
import android.padidar.madarsho.Dtos.UserChange;
import android.padidar.madarsho.Events.DismissedBottomSheetEvent;
import android.padidar.madarsho.Events.UserWeightCheckboxChanged;
import android.padidar.madarsho.Fragments.EditTtcHeightWeightsFragment;
import android.padidar.madarsho.Interfaces.IRemoteDataReceiver;
import android.padidar.madarsho.MadarshoAnalytics.ActionEnum;
import android.padidar.madarsho.MadarshoAnalytics.ActionView;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.PageState;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.DisplayManager;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.Sinker;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("ConstantConditions")
public class TtcEditWeightsDialogFragment extends DialogFragment implements IRemoteDataReceiver {

    View rootView;
    Bundle bundle;
    EditWeightsAdapter adapter;
    RecyclerView recyclerView;
    AppCompatCheckBox selectAllCheckBox;
    /**
     * Screen height is split into 5 parts: the top part stays empty and the sheet fills the other
     * 4.
     */
    static final float DIALOG_HEIGHT_RATIO = 5.0f;

    public static TtcEditWeightsDialogFragment newInstance() {
        TtcEditWeightsDialogFragment f = new TtcEditWeightsDialogFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Custom_Dialog);

        bundle = getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayout(), container,
                false);

        return rootView;
    }

    /**
     * What the pregnancy version of this sheet changes: its layout, the adapter's mode and the
     * height and weight editor below the list.
     */
    int getLayout() {
        return R.layout.edit_weights_dialog_ttc;
    }

    /**
     * Passed to every EditWeightsAdapter built here.
     */
    String getMode() {
        return "ttc";
    }

    Fragment getHeightWeightFragment() {
        return EditTtcHeightWeightsFragment.newInstance();
    }

    public void Introduce() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The third argument is false, so no row starts checked.
        adapter = new EditWeightsAdapter(ThisUser.getInstance().user.getUserWeights(), getMode(), false);
        recyclerView.setAdapter(adapter);
        selectAllCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.selectAllCheckbox);
        // Loads the height and weight editor as a child fragment into weightHeightContainer; this
        // repeats on every onStart.
        FragmentLoader.LoadFragment(getChildFragmentManager(), getHeightWeightFragment(), R.id.weightHeightContainer, false, getContext());
    }

    public void Assign() {
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling select-all builds a new adapter with every row checked or unchecked
                // instead of updating the existing rows.
                adapter = new EditWeightsAdapter(ThisUser.getInstance().user.getUserWeights(), getMode(),isChecked);
                recyclerView.setAdapter(adapter);
            }
        });

        rootView.findViewById(R.id.swipeFrame).setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeBottom() {
                dismiss();
            }

        });
        rootView.findViewById(R.id.collapse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TtcEditWeightsDialogFragment.this.dismiss();
            }
        });
        rootView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionView(ActionEnum.RemoveWeight, null, null).Log();

                UserChange userChange = new UserChange(getContext());
                // The removed user carries only a weights list, which collects each deleted weight
                // for the sync.
                userChange.removed = new User(getContext());
                userChange.removed.weights = new ArrayList<>();

                ArrayList<UserWeight> toRemoveFromArray = new ArrayList<>();
                for (UserWeight userWeight : PageState.getInstance().selectedUserWeights) {
                    userChange.removed.addToWeights(userWeight);
                    ThisUser.getInstance().user.removeFromWeights(userWeight);
                    toRemoveFromArray.add(userWeight);
                }
                // Selection is cleared in a second loop because removing from selectedUserWeights
                // while the first loop iterates it would throw ConcurrentModificationException.
                for (UserWeight userWeight : toRemoveFromArray) {
                    PageState.getInstance().selectedUserWeights.remove(userWeight);
                }

                adapter = new EditWeightsAdapter(ThisUser.getInstance().user.getUserWeights(), getMode(), false);
                recyclerView.setAdapter(adapter);
                // Unchecking select-all fires its listener if it was checked, which builds the
                // adapter again with nothing checked. The direct onEvent call then hides the
                // delete button, since the selection is now empty.
                selectAllCheckBox.setChecked(false);
                onEvent(new UserWeightCheckboxChanged());

                Sinker.sync(getContext(),userChange,TtcEditWeightsDialogFragment.this);
            }
        });
        // The bottom panel fades in 350 ms after Assign runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.bottomRelative).animate().alpha(1);
            }
        }, 350);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);
        int dialogWidth = (int) WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        // With a 2000 px tall screen, y is 400 and the height is 400 * 4 = 1600, so the sheet
        // covers the lower four fifths.
        params.y = (int) (DisplayManager.displayHeight(getActivity()) / DIALOG_HEIGHT_RATIO);
        params.width = dialogWidth;
        params.height = (int) (params.y * (DIALOG_HEIGHT_RATIO - 1));
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        // Introduce and Assign run 50 ms after each onStart, so views, adapter and listeners exist
        // only once that delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TtcEditWeightsDialogFragment.this.Introduce();
                TtcEditWeightsDialogFragment.this.Assign();
            }
        }, 50);
        FirebaseLogger.EnteredArea(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells subscribers the sheet has closed.
        EventBus.getDefault().post(new DismissedBottomSheetEvent());
        FirebaseLogger.ExitedArea(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(UserWeightCheckboxChanged e) {
        // A non-empty selection shows the delete button, playing StandUp only on the change from
        // invisible. A null or empty selection hides it.
        if (PageState.getInstance().selectedUserWeights != null && PageState.getInstance().selectedUserWeights.size() > 0) {
            if (rootView.findViewById(R.id.delete).getVisibility() == View.INVISIBLE) {
                rootView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                YoYo.with(Techniques.StandUp).playOn(rootView.findViewById(R.id.delete));
            }
        } else {
            rootView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isIrrelevant() {
        return false;
    }

    @Override
    public void OnSuccess(Object response) {

    }

    @Override
    public void OnFailure(Object response, String hint) {

    }
}
