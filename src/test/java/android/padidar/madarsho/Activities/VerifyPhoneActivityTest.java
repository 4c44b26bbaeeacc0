/*
 * Exercises the phone verification screen against the replacement server. A registered, unverified
 * phone starts the app and lands on VerifyPhoneActivity. Then either the phone is changed, a new
 * code is requested and entered, or a wrong code is entered. The assertions read the server's
 * store for the codes it issued and for each user's isVerified flag.
 */
package android.padidar.madarsho.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.padidar.madarsho.R;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class VerifyPhoneActivityTest extends Screens {

    @Test
    public void anUnverifiedWomanCorrectsHerPhoneAsksForACodeAgainAndVerifiesIt() throws Exception {
        VerifyPhoneActivity verify = verifyScreenOf("09120000002");

        verify.findViewById(R.id.editPhone).performClick();
        Dialog editPhone = ShadowDialog.getLatestDialog();
        // The edit dialog opens prefilled with the phone the account was made with.
        assertEquals("09120000002", ((EditText) editPhone.findViewById(R.id.phoneEditText)).getText().toString());
        ((EditText) editPhone.findViewById(R.id.phoneEditText)).setText("09120000003");
        editPhone.findViewById(R.id.okButton).performClick();
        // The dialog closing is the sign that the new phone was taken. The code issued at that
        // point is kept to compare with the resent one.
        waitUntil("the new phone to be kept", () -> !editPhone.isShowing());
        String firstCode = server.store().lastCode();

        verify.findViewById(R.id.resend).performClick();
        waitUntil("a new code", () -> "کد جدید ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
        // A resend must issue a different code, so the code typed next is the newest one.
        assertNotEquals(firstCode, server.store().lastCode());
        ((EditText) verify.findViewById(R.id.code)).setText(server.store().lastCode());
        verify.findViewById(R.id.verify).performClick();

        leave(verify, LoginActivity.class);
        // The phone change leaves no user under the old phone, and the user under the new phone
        // ends up verified.
        assertNull(server.store().user("09120000002"));
        assertEquals(1, server.store().user("09120000003").get("isVerified").getAsInt());
    }

    @Test
    public void aWrongCodeIsToldAndCanBeTypedAgain() throws Exception {
        VerifyPhoneActivity verify = verifyScreenOf("09120000004");
        String code = server.store().lastCode();
        ((EditText) verify.findViewById(R.id.code)).setText(code.equals("1111") ? "2222" : "1111");
        verify.findViewById(R.id.verify).performClick();

        waitUntil("the wrong-code message", () -> "کد وارد شده صحیح نیست".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed attempt the progress indicator is hidden again, leaving the screen
        // ready for another code.
        assertEquals(View.INVISIBLE, verify.findViewById(R.id.verifyProgress).getVisibility());
        // The failed attempt leaves the user unverified on the server.
        assertEquals(0, server.store().user("09120000004").get("isVerified").getAsInt());
    }

    /** A woman registered with this phone and not yet verified starts the app and is sent to verify it. */
    private static VerifyPhoneActivity verifyScreenOf(String phone) throws Exception {
        // The account has status 2, a 28-day cycle, height 160 and a last period; its phone is the
        // one the tests read back from the store.
        account("{\"phone\":\"" + phone + "\",\"status\":2,\"cycle\":28,\"height\":160,\"lastPeriod\":\"1400-01-01\"}", true);
        Activity splash = startLauncher();
        return leave(splash, VerifyPhoneActivity.class);
    }
}
