/*
 * Covers password recovery from the login screen. By phone, a verified account passes a code
 * check, gets a new password by SMS and logs in with it. By mail, the server's answer text is
 * shown and a new password is made. An unknown phone gets a message and the progress view is
 * hidden. forgotPasswordFromTheLogin opens login and presses its forgot-password link.
 */
package android.padidar.madarsho.Activities;

import android.padidar.madarsho.Fragments.TtcLandingFragmentNew;
import android.padidar.madarsho.R;
import android.padidar.madarsho.Singletons.SecurityService;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ForgotPasswordActivityTest extends Screens {

    @Test
    public void aWomanWhoForgotHerPasswordGetsANewOneByPhoneAndLogsInWithIt() throws Exception {
        account("{\"phone\":\"09120000005\",\"status\":2,\"cycle\":28,\"height\":160,\"lastPeriod\":\"1400-01-01\"}", true);
        verifyPhone();
        // The phone is verified first, and then the access token is cleared so that the user is
        // logged out.
        SecurityService.getInstance().SetAccessToken(RuntimeEnvironment.getApplication(), null);
        ForgotPasswordActivity forgot = forgotPasswordFromTheLogin();

        ((EditText) forgot.findViewById(R.id.email)).setText("9120000005");
        forgot.findViewById(R.id.forgotPassword).performClick();
        VerifyPhoneActivity verify = leave(forgot, VerifyPhoneActivity.class);
        ((EditText) verify.findViewById(R.id.code)).setText(server.store().lastCode());
        verify.findViewById(R.id.verify).performClick();

        waitUntil("the new-password message", () -> "کلمه عبور جدیدی برای شما پیامک شد".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity login = leave(verify, LoginActivity.class);
        // Login opens with an empty password field, so the new password has to be typed in.
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        ((EditText) login.findViewById(R.id.email)).setText("09120000005");
        ((EditText) login.findViewById(R.id.password)).setText(server.store().lastNewPassword());
        login.findViewById(R.id.login).performClick();
        MainActivity main = leave(login, MainActivity.class);
        waitUntil("the cycle home", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TtcLandingFragmentNew);
    }

    @Test
    public void byMailTheServersAnswerIsShown() throws Exception {
        registered("forgot@example.com");
        String before = server.store().lastNewPassword();
        ForgotPasswordActivity forgot = forgotPasswordFromTheLogin();

        ((EditText) forgot.findViewById(R.id.email)).setText("forgot@example.com");
        forgot.findViewById(R.id.forgotPassword).performClick();

        waitUntil("the answer", () -> "رمز عبور جدید به ایمیل شما فرستاده شد.".equals(((TextView) forgot.findViewById(R.id.explanationText)).getText().toString()));
        // The new password recorded by the server differs from the one before, so a reset was made
        // for the mail.
        assertNotEquals(before, server.store().lastNewPassword());
    }

    @Test
    public void aPhoneNobodyRegisteredIsTold() throws Exception {
        ForgotPasswordActivity forgot = forgotPasswordFromTheLogin();
        ((EditText) forgot.findViewById(R.id.email)).setText("09120000006");
        forgot.findViewById(R.id.forgotPassword).performClick();

        waitUntil("the unknown-user message", () -> "این نام کاربری وجود ندارد".equals(ShadowToast.getTextOfLatestToast()));
        // After the unknown-user message, progress is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, forgot.findViewById(R.id.progress).getVisibility());
    }

    private static ForgotPasswordActivity forgotPasswordFromTheLogin() throws InterruptedException {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgotPassword).performClick();
        return leave(login, ForgotPasswordActivity.class);
    }
}
