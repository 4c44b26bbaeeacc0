/*
 * Follows a question to the doctor from the drawer's contact entry through to its answer. The
 * feedback screen sends the text, and the server stores it under the current Firebase token. The
 * test then answers it on the server side, adds a sponsor logo, reopens the messages through the
 * ask-us button, and checks that the answer and the logo show. Closing the message must then
 * remove it on the server and from the list.
 */
package android.padidar.madarsho.Activities;

import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TokenHelper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static android.padidar.madarsho.Activities.Taps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MessagesActivityTest extends AppTestBase {

    @Test
    public void aQuestionForTheDoctorIsKeptUnderTheFcmTokenAndItsAnswerIsShownUntilClosed() throws Exception {
        signIn("asker@example.com", 1, 70);
        final MainActivity main = (MainActivity) openSignedInHome().getActivity();

        main.findViewById(R.id.navig).performClick();
        tapRow((RecyclerView) main.findViewById(R.id.navigationRecycler), main.getString(R.string.contact_us2));
        MessagesActivity messages = nextActivity(MessagesActivity.class);
        // Opening messages from the drawer also closes the drawer.
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.nav_view)));
        messages.findViewById(R.id.sendMessage).performClick();
        final FeedbackActivity feedback = nextActivity(FeedbackActivity.class);
        // The reply checkbox starts checked, which is why shouldReply is stored as 1.
        assertTrue(((CheckBox) feedback.findViewById(R.id.checkbox)).isChecked());
        String question = "سردرد در هفته دهم طبیعی است؟";
        ((EditText) feedback.findViewById(R.id.editText)).setText(question);
        feedback.findViewById(R.id.send).performClick();
        waitUntil("the feedback screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });

        String token = TokenHelper.getFirebaseToken();
        List<JsonObject> stored = server.store().feedbacks(token);
        // The newest stored entry for this token is taken as the question just sent.
        JsonObject sent = stored.get(stored.size() - 1);
        assertEquals(question, sent.get("text").getAsString());
        assertEquals(1, sent.get("shouldReply").getAsInt());
        final String answer = "در این هفته شایع است و معمولا جای نگرانی ندارد.";
        server.store().answerFeedback(sent.get("Id").getAsInt(), answer);
        // The logo URL points at the local test server's port, so the row can load an image from
        // it.
        sent.addProperty("sponsor_logo", "http://127.0.0.1:" + server.port() + "/images/sponsor.png");

        // Later the person comes back through the ask-us button and reads the answer.
        main.findViewById(R.id.askUsButton).performClick();
        final MessagesActivity again = nextActivity(MessagesActivity.class);
        final RecyclerView list = (RecyclerView) again.findViewById(R.id.recycler);
        waitUntil("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolling to the last position makes the RecyclerView bind that row, since only
                // rows in view have views.
                if (list.getAdapter() != null)
                    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return visibleTexts(list).contains(answer);
            }
        });
        // The row holding the question is searched among the bound children; if several match, the
        // last one is kept.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleTexts(list.getChildAt(i)).contains(question))
                row = list.getChildAt(i);
        assertTrue(visibleTexts(row).contains(answer));
        final ImageView logo = (ImageView) row.findViewById(R.id.sponsor_logo);
        waitUntil("the sponsor's logo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logo.getDrawable() != null;
            }
        });
        row.findViewById(R.id.close).performClick();
        waitUntil("the message to be removed on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The token's list on the server must shrink by exactly one.
                return server.store().feedbacks(token).size() == stored.size() - 1;
            }
        });
        assertFalse(visibleTexts(list).contains(question));
    }
}
