package android.padidar.madarsho.ViewModels;

/**
 * Carries the entity name of a sync push ("user", "fixed", "constant", ...), lower-cased by the
 * messaging service.
 */
public class SyncEvent {

    public String type;

    public SyncEvent(String type) {
        this.type = type;
    }
}
