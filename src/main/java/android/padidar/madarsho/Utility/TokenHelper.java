/*
 * Reads the Firebase instance ID token. getLittleToken returns the first ten characters, or "none"
 * on any exception, including a null token or one shorter than ten characters. getFirebaseToken
 * returns the whole token: null when the library returns null, and "none" only if the call throws.
 */
package android.padidar.madarsho.Utility;

import com.google.firebase.iid.FirebaseInstanceId;

public class TokenHelper {
    public static String getLittleToken() {
        try {
            return FirebaseInstanceId.getInstance().getToken().substring(0, 10);
        } catch (Exception ex) {
            return "none";
        }
    }

    public static String getFirebaseToken() {
        String token = "";
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception ex) {
            token = "none";
        }
        return token;
    }
}
