package android.padidar.madarsho.Network;

/**
 * Error body of a failed call: a JSON object with a message.
 */
public class APIError {
    private String message;

    public String message() {
        return message;
    }
}
