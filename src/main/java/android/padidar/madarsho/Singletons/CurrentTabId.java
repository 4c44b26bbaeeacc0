/*
 * Holds one process-wide tab id in a static field, which reads 0 until it is set.
 */
package android.padidar.madarsho.Singletons;

public class CurrentTabId {
    private static long id;

    public static void setCurrentTabId(long id) {
        CurrentTabId.id = id;
    }

    public static long getCurrentTabId() {
        return id;
    }
}
