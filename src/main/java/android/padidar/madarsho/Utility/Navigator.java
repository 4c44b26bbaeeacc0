/*
 * Starts activities, with optional string extras, slide or fade transitions and finishing of the
 * current screen, and wires the ask-us buttons to MessagesActivity. Both slide helpers swallow
 * every exception. The key/value overloads throw when the arrays differ in length. The remaining
 * overloads let failures propagate to the caller.
 */
package android.padidar.madarsho.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.padidar.madarsho.Activities.MessagesActivity;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.ThisUser;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class Navigator {

    /**
     * Does nothing on layouts without askButtonLayout. Otherwise both buttons open messages only
     * when feedback is enabled and a user is loaded, and are hidden in every other case.
     */
    public static void HandleAskUsButton(final AppCompatActivity current) {
        if(current.findViewById(R.id.askButtonLayout)==null)
            return;
        final ThisUser thisUser = ThisUser.getInstance();

        if (MyBuildManager.hasFeedback() && thisUser != null && thisUser.user != null)
        {
            View messageFab = current.findViewById(R.id.messageFab);
            messageFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Slides right without finishing, so the current screen stays on the back
                    // stack.
                    ChangeActivitySlide(current, MessagesActivity.class, null, null, false, true, false);
                }
            });

            View askUsButton = current.findViewById(R.id.askUsButton);
            askUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangeActivitySlide(current, MessagesActivity.class, null, null, false, true, false);
                }
            });
        } else {
            current.findViewById(R.id.messageFab).setVisibility(View.GONE);
            current.findViewById(R.id.askUsButton).setVisibility(View.GONE);
        }
    }

    /**
     * slideLeft wins when both slide flags are set, and with neither the default transition is
     * kept. Any exception is caught and dropped; if startActivity fails, finish is never reached
     * and the user stays on the current screen.
     */
    public static void ChangeActivitySlide(Activity mainActivity, Class<?> nextActivity, String key, String value, boolean finish, boolean slideRight, boolean slideLeft) {
        try {
            Intent myIntent = new Intent(mainActivity, nextActivity);
            myIntent.putExtra(key, value);
            mainActivity.startActivity(myIntent);

            if (slideLeft)
                mainActivity.overridePendingTransition(R.anim.enter, R.anim.slide_left);
            else if (slideRight)
                mainActivity.overridePendingTransition(R.anim.enter, R.anim.slide_right);

            if (finish)
                mainActivity.finish();
        }
        catch (Exception ex){
        }
    }



    /**
     * Extras are added only when both arrays are non-null. values must be at least as long as
     * keys, otherwise indexing throws and, like any other error here, is swallowed.
     */
    public static void ChangeActivitySlideMultipleArgs(Activity mainActivity, Class<?> nextActivity, String keys[], String values[], boolean finish, boolean slideRight, boolean slideLeft) {
        try {
            Intent myIntent = new Intent(mainActivity, nextActivity);
            if(keys!=null && values!=null)
            for(int i=0;i<keys.length;i++)
                myIntent.putExtra(keys[i], values[i]);
            mainActivity.startActivity(myIntent);

            if (slideLeft)
                mainActivity.overridePendingTransition(R.anim.enter, R.anim.slide_left);
            else if (slideRight)
                mainActivity.overridePendingTransition(R.anim.enter, R.anim.slide_right);

            if (finish)
                mainActivity.finish();
        }
        catch (Exception ex){

        }
    }

    public static void ChangeActivity(final Context context, final Class<?> nextActivity) {
        Intent myIntent = new Intent(context, nextActivity);
        context.startActivity(myIntent);
    }

    public static void ChangeActivity(final Activity activity, final Class<?> nextActivity, boolean finish) {
        Intent myIntent = new Intent(activity, nextActivity);
        activity.startActivity(myIntent);
        if (finish)
            activity.finish();
    }

    /**
     * A null for either array means no extras. Unequal lengths, such as 2 keys with 1 value, throw
     * before any activity starts. Extras are passed as a Bundle of strings.
     */
    public static void ChangeActivity(final Context context, final Class<?> nextActivity, String keys[], String values[]) throws Exception {
        if(keys == null || values == null){
            keys = new String[0];
            values = new String[0];
        }
        if(keys.length != values.length)
            throw new Exception("Keys and Values should have the same length");
        Intent myIntent = new Intent(context, nextActivity);
        Bundle b = new Bundle();
        for(int i=0;i<keys.length;i++){
            b.putString(keys[i], values[i]);
        }
        myIntent.putExtras(b);
        context.startActivity(myIntent);
    }

    /**
     * Fade counterpart of the slide helpers, but without exception handling.
     */
    public static void ChangeActivityFade(Activity activity, Class<?> nextActivity, boolean finish){
        Intent myIntent = new Intent(activity, nextActivity);
        activity.startActivity(myIntent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        if(finish){
            activity.finish();
        }
    }

    /**
     * Same checks as the Context overload, and additionally finishes the current activity after
     * starting the next one.
     */
    public static void ChangeActivity(final Activity activity, final Class<?> nextActivity, String keys[], String values[], boolean finish) throws Exception {
        if(keys == null || values == null){
            keys = new String[0];
            values = new String[0];
        }
        if(keys.length != values.length)
            throw new Exception("Keys and Values should have the same length");
        Intent myIntent = new Intent(activity, nextActivity);
        Bundle b = new Bundle();
        for(int i=0;i<keys.length;i++){
            b.putString(keys[i], values[i]);
        }
        myIntent.putExtras(b);
        activity.startActivity(myIntent);

        if(finish){
            activity.finish();
        }
    }
}
