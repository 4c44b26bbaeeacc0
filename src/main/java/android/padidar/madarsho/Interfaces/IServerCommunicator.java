package android.padidar.madarsho.Interfaces;

/**
 * Told whether a change sent to the server went through.
 */
public interface IServerCommunicator {
    void OnSuccess();
    void OnError(String message);
}
