/*
 * Wraps a received RemoteMessage; MyFirebaseMessagingService posts one on EventBus for every
 * incoming message.
 */
package android.padidar.madarsho.Events;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessageReceived {

    public RemoteMessage remoteMessage;

    public FirebaseMessageReceived() {}

    public FirebaseMessageReceived(RemoteMessage remoteMessage){
        this.remoteMessage = remoteMessage;
    }
}
