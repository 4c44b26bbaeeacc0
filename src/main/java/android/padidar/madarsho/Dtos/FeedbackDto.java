/*
 * Holds one feedback message; the constructor stores the reply flag as 1 or 0, attaches this
 * device's Firebase token, and leaves the answer and sponsor fields unset.
 */
package android.padidar.madarsho.Dtos;

import android.padidar.madarsho.Utility.TokenHelper;

public class FeedbackDto {

    public int Id;
    public String text;
    public int shouldReply;
    public String answer;
    public String answerParam;
    public String fcmToken;

    public String sponsor_link;
    public String sponsor_logo;
    public String sponsor_text;



    public FeedbackDto(String text, boolean shouldReply) {
        this.shouldReply =(shouldReply)?1:0;
        this.text = text;
        this.fcmToken = TokenHelper.getFirebaseToken();
    }
}
