package android.padidar.madarsho.Interfaces;

/**
 * Gets the result of a remote or cached fetch. isIrrelevant is asked before and after each request;
 * when it answers true no callback is made at all.
 */
public interface IRemoteDataReceiver {
    void OnSuccess(Object data);
    void OnFailure(Object data, String message);
    boolean isIrrelevant();
}
