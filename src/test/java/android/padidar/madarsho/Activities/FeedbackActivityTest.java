/*
 * Sends feedback through the screen three times: empty, with the server out of reach, and with the
 * server back. Only the last send is stored by the test server under the device's push token, and
 * the screen closes. The message text survives the failed send, so the final press sends the same
 * words.
 */
package android.padidar.madarsho.Activities;

import android.content.Intent;
import android.padidar.madarsho.AppTestBase;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Utility.TokenHelper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends AppTestBase {

    @Test
    public void anEmptyMessageIsNotSentAndAnUnsentOneIsKeptUntilTheServerTakesIt() throws Exception {
        final String token = TokenHelper.getFirebaseToken();
        final int before = server.store().feedbacks(token).size();
        final FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
        assertFalse(((CheckBox) feedback.findViewById(R.id.checkbox)).isChecked());

        // An empty message is refused on the spot: the send button stays, no progress shows and
        // the screen stays open.
        feedback.findViewById(R.id.send).performClick();
        assertTrue(isShown(feedback, R.id.send));
        assertFalse(isShown(feedback, R.id.progress));
        assertFalse(feedback.isFinishing());

        // With the server out of reach the text stays to be sent again.
        ServerSocket unused = new ServerSocket(0);
        // Opening and closing a socket on port 0 gives a free local port with nothing listening,
        // so the next request fails.
        unused.close();
        useBaseAddress("http://127.0.0.1:" + unused.getLocalPort());
        final EditText text = (EditText) feedback.findViewById(R.id.editText);
        text.setText("برنامه خیلی خوب است");
        feedback.findViewById(R.id.send).performClick();
        // The send button hides while the request is under way and comes back when it fails.
        assertFalse(isShown(feedback, R.id.send));
        waitUntil("the send button to come back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isShown(feedback, R.id.send);
            }
        });
        assertEquals("برنامه خیلی خوب است", text.getText().toString());
        assertFalse(feedback.isFinishing());

        useBaseAddress("http://127.0.0.1:" + server.port());
        feedback.findViewById(R.id.send).performClick();
        waitUntil("the feedback screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        List<JsonObject> stored = server.store().feedbacks(token);
        assertEquals(before + 1, stored.size());
        assertEquals("برنامه خیلی خوب است", stored.get(before).get("text").getAsString());
        assertEquals(0, stored.get(before).get("shouldReply").getAsInt());
    }
}
