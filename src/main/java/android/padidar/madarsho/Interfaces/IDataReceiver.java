/*
 * A callback for a load that delivers typed data or a failure message.
 */
package android.padidar.madarsho.Interfaces;

public interface IDataReceiver<T> {
    void onDataArrived(T data);
    void onFailure(String message);
}
