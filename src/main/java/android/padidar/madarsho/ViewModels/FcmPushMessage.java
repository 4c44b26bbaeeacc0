/*
 * Builds a notification record from an FCM message's data map, reading the keys "Id", "type",
 * "text", "icon", "swipeable" and "metadata", and always starts it as unseen.
 */
package android.padidar.madarsho.ViewModels;

import android.padidar.madarsho.R;

import com.google.firebase.messaging.RemoteMessage;

public class FcmPushMessage {

    public String id;
    public String type;
    public int seen;
    public String text;
    public int iconId;
    public int swipeable;
    public String metadata;

    public FcmPushMessage() {

    }


    public FcmPushMessage(RemoteMessage inputMessage) {
        id = (String) inputMessage.getData().get("Id");
        type = (String) inputMessage.getData().get("type");
        seen = 0;

        text = (String) inputMessage.getData().get("text");


        iconId= GetIconId((String) inputMessage.getData().get("icon"));


        //set swipeable
        if (inputMessage.getData().get("swipeable") == null || (inputMessage.getData().get("swipeable") != null && !inputMessage.getData().get("swipeable").equals("false"))) {
            swipeable = 1;
        } else {
            swipeable = 0;
        }
        //set extras
        metadata = (String) inputMessage.getData().get("metadata");

    }

    /**
     * The icon name is ignored, so every message gets the same drawable.
     */
    public static int GetIconId(String icon) {
        return R.drawable.ic_account_circle_black_24dp;
    }

}
