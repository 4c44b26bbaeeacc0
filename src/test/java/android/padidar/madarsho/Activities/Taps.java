package android.padidar.madarsho.Activities;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Taps as a person does: on the text they see, which the app's nearest clickable parent answers. */
class Taps {
    static void tapText(View root, CharSequence text) {
        View view = find(root, text.toString());
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    /** Scrolls the list row by row until the text shows (a short screen shows few rows), then taps it. */
    static void tapRow(RecyclerView list, CharSequence text) {
        for (int i = 0; find(list, text.toString()) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tapText(list, text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
