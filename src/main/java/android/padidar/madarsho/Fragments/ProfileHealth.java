/*
 * Shows the health section of the profile as a row of mode buttons above a container, and loads
 * the child fragment that matches the chosen mode into that container. onViewCreated branches on
 * MyBuildManager.hasMaleSection(): with it, the male, ttc and pregnant buttons each restyle every
 * button and load ProfileMaleFragment, ProfileHealthTtc or ProfileHealthPregnant; without it, the
 * male button is hidden and only ttc and pregnant remain. After the listeners are attached, a
 * programmatic click chosen from ThisUser's state selects the starting mode, so the first child is
 * loaded along the same path as a user tap. onResume and onPause report entering and leaving the
 * screen to FirebaseLogger.
 */
package android.padidar.madarsho.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.FirebaseLogger;
import android.padidar.madarsho.Utility.FragmentLoader;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ProfileHealth extends Fragment {
    /**
     * Attaches an empty argument bundle so that getArguments() in onViewCreated is not null;
     * "femaleOnly" is absent from it, so getBoolean returns false and the male button is shown
     * unless a caller adds that key.
     */
    public static ProfileHealth newInstance() {
        ProfileHealth fragment = new ProfileHealth();
        Bundle args = new Bundle();

        fragment.setArguments(args);


        return fragment;
    }

    /**
     * Kept from onCreateView so that the click listeners built later can look up the sibling
     * buttons, texts and icons; every handler below reads it.
     */
    View rootView;

    @Override
    public void onResume() {
        super.onResume();
        // The simple class name is logged, matching the ExitedArea call in onPause, so each time
        // the screen is visible it produces one enter and exit pair.
        FirebaseLogger.EnteredArea(this.getContext(), this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        FirebaseLogger.ExitedArea(this.getContext(), this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_purple_profile_health, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((IScreenTracker) getActivity().getApplication()).trackFragment("profileHealth");

        // Decides whether there are three modes or two; both branches end with a performClick, so
        // one child fragment is loaded as soon as the view exists.
        if (MyBuildManager.hasMaleSection()) {
            // This only ever makes the button visible; when femaleOnly is true the button keeps
            // the visibility set by the layout, but its click listener is still attached below.
            if (!getArguments().getBoolean("femaleOnly")) {
                rootView.findViewById(R.id.maleButton).setVisibility(View.VISIBLE);
            }
            // Male mode: the male button gets the dark overlay with white text and the other two
            // turn grey; the ttc text is set to white first and to light purple at the end, so it
            // finishes light purple.
            rootView.findViewById(R.id.maleButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rootView.findViewById(R.id.maleButton).setBackgroundResource(R.drawable.roundedgebuttonblackoverlay2);
                    ((TextView) rootView.findViewById(R.id.maleText)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                    rootView.findViewById(R.id.ttcButton).setBackgroundResource(R.drawable.roundedgebuttongrey3);
                    rootView.findViewById(R.id.pregnantButton).setBackgroundResource(R.drawable.roundedgebuttongrey3);
                    ((TextView) rootView.findViewById(R.id.ttcText)).setTextColor(Color.WHITE);
                    ((TextView) rootView.findViewById(R.id.pregnantText)).setTextColor(ContextCompat.getColor(getContext(), R.color.siamakGreen));

                    // The child fragment manager is used because fragmentContainer sits inside
                    // this fragment's own view, not in the activity's.
                    FragmentLoader.LoadFragment(
                            getChildFragmentManager(),
                            ProfileMaleFragment.newInstance(),
                            R.id.fragmentContainer,
                            R.anim.slide_up,
                            R.anim.slide_down,
                            getContext()
                    );

                    ((ImageView) rootView.findViewById(R.id.pregnantIcon)).setImageResource(R.drawable.pregnant_32dp_siamakgreen);
                    ((ImageView) rootView.findViewById(R.id.ttcIcon)).setImageResource(R.drawable.ttc_24_24_purple);
                    ((ImageView) rootView.findViewById(R.id.maleIcon)).setImageResource(R.drawable.ic_account_circle_white_24dp);
                    ((TextView) rootView.findViewById(R.id.ttcText)).setTextColor(ContextCompat.getColor(getContext(), R.color.lightPurple));
                }
            });
            // Ttc mode: the ttc button turns purple with white text and the plain ttc icon, while
            // male and pregnant return to their unselected backgrounds, colours and icons.
            rootView.findViewById(R.id.ttcButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rootView.findViewById(R.id.maleButton).setBackgroundResource(R.drawable.roundedgebutton);
                    ((TextView) rootView.findViewById(R.id.maleText)).setTextColor(ContextCompat.getColor(getContext(), R.color.siamakGreen));

                    rootView.findViewById(R.id.ttcButton).setBackgroundResource(R.drawable.roundedgebuttonpurple);
                    rootView.findViewById(R.id.pregnantButton).setBackgroundResource(R.drawable.roundedgebuttongrey3);
                    ((TextView) rootView.findViewById(R.id.ttcText)).setTextColor(Color.WHITE);
                    ((TextView) rootView.findViewById(R.id.pregnantText)).setTextColor(ContextCompat.getColor(getContext(), R.color.siamakGreen));

                    FragmentLoader.LoadFragment(
                            getChildFragmentManager(),
                            ProfileHealthTtc.newInstance(),
                            R.id.fragmentContainer,
                            R.anim.slide_up,
                            R.anim.slide_down,
                            getContext()
                    );

                    ((ImageView) rootView.findViewById(R.id.pregnantIcon)).setImageResource(R.drawable.pregnant_32dp_siamakgreen);
                    ((ImageView) rootView.findViewById(R.id.ttcIcon)).setImageResource(R.drawable.ttc_24_24);
                    ((ImageView) rootView.findViewById(R.id.maleIcon)).setImageResource(R.drawable.ic_account_circle_black_24dp);
                }
            });


            // Pregnant mode: the pregnant button turns green with white text and a white icon; in
            // this handler the icons are swapped before the child fragment is loaded.
            rootView.findViewById(R.id.pregnantButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rootView.findViewById(R.id.maleButton).setBackgroundResource(R.drawable.roundedgebutton);
                    ((TextView) rootView.findViewById(R.id.maleText)).setTextColor(ContextCompat.getColor(getContext(), R.color.siamakGreen));

                    rootView.findViewById(R.id.ttcButton).setBackgroundResource(R.drawable.roundedgebuttongrey3);
                    rootView.findViewById(R.id.pregnantButton).setBackgroundResource(R.drawable.roundedgebuttongreen5);
                    ((TextView) rootView.findViewById(R.id.ttcText)).setTextColor(ContextCompat.getColor(getContext(), R.color.lightPurple));
                    ((TextView) rootView.findViewById(R.id.pregnantText)).setTextColor(Color.WHITE);

                    ((ImageView) rootView.findViewById(R.id.pregnantIcon)).setImageResource(R.drawable.pregnant_32dp_white);
                    ((ImageView) rootView.findViewById(R.id.ttcIcon)).setImageResource(R.drawable.ttc_24_24_purple);
                    ((ImageView) rootView.findViewById(R.id.maleIcon)).setImageResource(R.drawable.ic_account_circle_black_24dp);

                    FragmentLoader.LoadFragment(
                            getChildFragmentManager(),
                            ProfileHealthPregnant.newInstance(),
                            R.id.fragmentContainer,
                            R.anim.slide_up,
                            R.anim.slide_down,
                            getContext()
                    );
                }
            });
            // Starting mode, checked in order: pregnant, then ttc or none (both open ttc), and
            // anything else opens male. The first lookup passes the context and the later ones
            // reuse getInstance() without it. performClick runs the listeners above, so they must
            // be attached before this point.
            if (ThisUser.getInstance(getContext()).isPregnant())
                rootView.findViewById(R.id.pregnantButton).performClick();
            else if (ThisUser.getInstance().isTtc() || ThisUser.getInstance().isNone())
                rootView.findViewById(R.id.ttcButton).performClick();
            else
                rootView.findViewById(R.id.maleButton).performClick();
        } else {
            // GONE removes the male button from the layout entirely, and no listener is attached
            // to it; the two handlers in this branch never touch the male views.
            rootView.findViewById(R.id.maleButton).setVisibility(View.GONE);

            // The same as the three-mode ttc handler, without the male button styling.
            rootView.findViewById(R.id.ttcButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rootView.findViewById(R.id.ttcButton).setBackgroundResource(R.drawable.roundedgebuttonpurple);
                    rootView.findViewById(R.id.pregnantButton).setBackgroundResource(R.drawable.roundedgebuttongrey3);
                    ((TextView) rootView.findViewById(R.id.ttcText)).setTextColor(Color.WHITE);
                    ((TextView) rootView.findViewById(R.id.pregnantText)).setTextColor(ContextCompat.getColor(getContext(), R.color.siamakGreen));

                    FragmentLoader.LoadFragment(
                            getChildFragmentManager(),
                            ProfileHealthTtc.newInstance(),
                            R.id.fragmentContainer,
                            R.anim.slide_up,
                            R.anim.slide_down,
                            getContext()
                    );

                    ((ImageView) rootView.findViewById(R.id.pregnantIcon)).setImageResource(R.drawable.pregnant_32dp_siamakgreen);
                    ((ImageView) rootView.findViewById(R.id.ttcIcon)).setImageResource(R.drawable.ttc_24_24);
                }
            });


            // The same as the three-mode pregnant handler, without the male button styling.
            rootView.findViewById(R.id.pregnantButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rootView.findViewById(R.id.ttcButton).setBackgroundResource(R.drawable.roundedgebuttongrey3);
                    rootView.findViewById(R.id.pregnantButton).setBackgroundResource(R.drawable.roundedgebuttongreen5);
                    ((TextView) rootView.findViewById(R.id.ttcText)).setTextColor(ContextCompat.getColor(getContext(), R.color.lightPurple));
                    ((TextView) rootView.findViewById(R.id.pregnantText)).setTextColor(Color.WHITE);

                    ((ImageView) rootView.findViewById(R.id.pregnantIcon)).setImageResource(R.drawable.pregnant_32dp_white);
                    ((ImageView) rootView.findViewById(R.id.ttcIcon)).setImageResource(R.drawable.ttc_24_24_purple);

                    FragmentLoader.LoadFragment(
                            getChildFragmentManager(),
                            ProfileHealthPregnant.newInstance(),
                            R.id.fragmentContainer,
                            R.anim.slide_up,
                            R.anim.slide_down,
                            getContext()
                    );
                }
            });
            // Only two outcomes: a pregnant user opens on the pregnant page, and every other
            // status, male included, opens on ttc.
            if (ThisUser.getInstance(getContext()).isPregnant())
                rootView.findViewById(R.id.pregnantButton).performClick();
            else
                rootView.findViewById(R.id.ttcButton).performClick();

        }
    }
}
