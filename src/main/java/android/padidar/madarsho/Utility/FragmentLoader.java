/*
 * Swaps a fragment into a container view through a support FragmentManager transaction, with
 * variants that differ in animation, back-stack recording and timing. The boolean variants use the
 * app's enter and slide_right animations, the explicit variant takes any pair, and the delayed
 * variant posts a Runnable that later calls the explicit one. Each transaction is committed
 * straight away, and any exception thrown while building or committing it is caught and dropped,
 * so a failed load leaves the container unchanged.
 */
package android.padidar.madarsho.Utility;

import android.content.Context;
import android.os.Handler;
import android.padidar.madarsho.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

// class to load a fragment into specific layout;
public class FragmentLoader {
    //shouldAnimate == true => default animation is provided, when it is false the manager has no animation on fragment transactions.
    public static void LoadFragment(FragmentManager frgManager, Fragment fragment, int layoutId, boolean shouldAnimate, Context context) {
        // Commit throws IllegalStateException if the host has already saved its state; that
        // failure is swallowed here along with any other.
        try {
            FragmentTransaction ft = frgManager.beginTransaction();
            if (shouldAnimate) {
                ft.setCustomAnimations(R.anim.enter, R.anim.slide_right);
            }
            // Recording the transaction under the fragment's simple class name lets Back reverse
            // the replace and lets callers pop to it by that name.
            ft.replace(layoutId, fragment).addToBackStack(fragment.getClass().getSimpleName());
            ft.commit();
        } catch (Exception ignored) {
        }
    }

    public static void LoadFragmentNoBackStack(FragmentManager frgManager, Fragment fragment, int layoutId, boolean shouldAnimate, Context context) {
        try {
            FragmentTransaction ft = frgManager.beginTransaction();
            if (shouldAnimate) ft.setCustomAnimations(R.anim.enter, R.anim.slide_right);
            // With no back-stack entry, Back will not bring the replaced fragment back.
            ft.replace(layoutId, fragment);
            ft.commit();
        } catch (Exception ignored) {
        }
    }

    public static void LoadFragment(FragmentManager frgManager,
                                    Fragment fragment,
                                    int layoutId,
                                    int enterAnimation,
                                    int exitAnimation,
                                    Context context) {
        // if no animations pass FragmentTransaction.TRANSITION_NONE as parameters.
        try {
            FragmentTransaction ft = frgManager.beginTransaction();
            ft.setCustomAnimations(enterAnimation, exitAnimation);
            ft.replace(layoutId, fragment).addToBackStack(fragment.getClass().getSimpleName());
            ft.commit();
        } catch (Exception e) {
        }
    }

    public static void LoadFragment(final FragmentManager fragmentManager,
                                    final Fragment fragment,
                                    final int layoutId,
                                    final int enterAnimation,
                                    final int exitAnimation,
                                    final int delay,
                                    final Context context) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread; delay is in milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadFragment(fragmentManager, fragment,
                        layoutId, enterAnimation, exitAnimation, context);
            }
        }, delay);
    }
}
