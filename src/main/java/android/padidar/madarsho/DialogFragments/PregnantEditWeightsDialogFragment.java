package android.padidar.madarsho.DialogFragments;

import android.os.Bundle;
import android.padidar.madarsho.Events.UserWeightCheckboxChanged;
import android.padidar.madarsho.Fragments.EditPregnantHeightWeightFragment;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.Subscribe;

/**
 * Pregnancy version of TtcEditWeightsDialogFragment: a bottom sheet that lists the user's weights
 * with their pregnancy weeks for multi-select delete, and hosts the height and pre-pregnancy
 * weight editor.
 */
public class PregnantEditWeightsDialogFragment extends TtcEditWeightsDialogFragment {

    public static PregnantEditWeightsDialogFragment newInstance() {
        PregnantEditWeightsDialogFragment f = new PregnantEditWeightsDialogFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    int getLayout() {
        return R.layout.edit_weights_dialog_pregnant;
    }

    @Override
    String getMode() {
        return "pregnant";
    }

    @Override
    Fragment getHeightWeightFragment() {
        return EditPregnantHeightWeightFragment.newInstance();
    }

    /**
     * EventBus does not look for subscribers in superclasses whose package starts with "android.",
     * as this app's does, so the sheet's subscription is declared here again.
     */
    @Override
    @Subscribe
    public void onEvent(UserWeightCheckboxChanged e) {
        super.onEvent(e);
    }
}
