/*
 * An about screen whose views are static, apart from click handlers that open in-app web pages,
 * other activities or external social apps. In onViewCreated the screen is first recorded with the
 * application's screen tracker. Parts of the layout are then hidden according to build flags and
 * whether a user object exists. All navigation goes through Navigator.ChangeActivitySlide with the
 * same trailing flags. Only the paths and extras differ, and those are chosen per button.
 */
package android.padidar.madarsho.Fragments;

import android.os.Bundle;
import android.padidar.madarsho.Activities.MainActivity;
import android.padidar.madarsho.Activities.MessagesActivity;
import android.padidar.madarsho.Activities.SettingsActivity;
import android.padidar.madarsho.Activities.Splash;
import android.padidar.madarsho.Activities.WebActivity;
import android.padidar.madarsho.Interfaces.IScreenTracker;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.padidar.madarsho.Singletons.ThisUser;
import android.padidar.madarsho.Utility.IntentHelper;
import android.padidar.madarsho.Utility.MyBuildManager;
import android.padidar.madarsho.Utility.Navigator;
import android.padidar.madarsho.Utility.SharedPreferencesHelper;
import android.padidar.madarsho.Utility.Toaster;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class MadarshoAboutUsFragment extends Fragment {

    public MadarshoAboutUsFragment() {

    }


    public static MadarshoAboutUsFragment newInstance() {
        MadarshoAboutUsFragment fragment = new MadarshoAboutUsFragment();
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
        View v = inflater.inflate(R.layout.fragment_madarsho_about_us, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        IScreenTracker application = (IScreenTracker) getActivity().getApplication();
        application.trackFragment("aboutUs");

        // INVISIBLE keeps the hidden views' space in the layout. The image still gets its click
        // listener below, but an invisible view receives no touches.
        if (!MyBuildManager.hasShare()) {
            v.findViewById(R.id.image).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.framelayout1).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.linearLayout1).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.linearLayout2).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.line).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.socialText).setVisibility(View.INVISIBLE);
        }

        v.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an access token the image leads to MainActivity; without one it leads to
                // Splash, passing "content" under the "callingActivity" extra.
                if (SecurityService.getInstance().GetAccessToken(getContext()) != null) {
                    Navigator.ChangeActivitySlide(getActivity(), MainActivity.class, null, null, false, true, false);
                } else {
                    Navigator.ChangeActivitySlide(getActivity(), Splash.class, "callingActivity", "content", false, true, false);
                }
            }
        });

        v.findViewById(R.id.contactUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web screen receives a relative path under the "url" extra; the other web
                // buttons below differ only in that path.
                Navigator.ChangeActivitySlide(getActivity(), WebActivity.class, "url", "/contactus", false, true, false);
            }
        });

        v.findViewById(R.id.shareUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.shareApp(getActivity());
            }
        });

        // Besides the build flag, the message button needs the singleton and its user. Without
        // them it is hidden with GONE, which, unlike INVISIBLE above, gives its space back to the
        // layout.
        ThisUser user = ThisUser.getInstance();

        if (MyBuildManager.hasFeedback() && user != null && user.user != null) {
            v.findViewById(R.id.messageUs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.ChangeActivitySlide(getActivity(), MessagesActivity.class, null, null, false, true, false);
                }
            });
        } else {
            v.findViewById(R.id.messageUs).setVisibility(View.GONE);
        }

        v.findViewById(R.id.aparat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.goToAparat(getActivity());
            }
        });

        v.findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.goToInstagram(getActivity());
            }
        });

        v.findViewById(R.id.telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.goToTelegram(getActivity());
            }
        });

        v.findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlide(getActivity(), SettingsActivity.class, "callingActivity", "contentActivity", false, true, false);
            }
        });

        // A long press bounces the button, shows a toast and clears the shared preferences stored
        // under "c-parent".
        v.findViewById(R.id.settings_button).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                YoYo.with(Techniques.BounceIn).playOn(v);
                Toaster.Toast("Cache Invalidated", getContext(), true);
                SharedPreferencesHelper.ClearParent(getContext(),"c-parent");

                // Returning false leaves the long press unconsumed, so when the finger lifts
                // Android also runs the click handler above and the settings screen opens.
                return false;
            }
        });

        v.findViewById(R.id.madarshoTeam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The team and disclaimer buttons open the same web screen with different relative
                // paths.
                Navigator.ChangeActivitySlide(getActivity(), WebActivity.class, "url", "/aboutus/team", false, true, false);

            }
        });

        v.findViewById(R.id.disclaimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.ChangeActivitySlide(getActivity(), WebActivity.class, "url", "/aboutus/terms", false, true, false);

            }
        });
    }
}
