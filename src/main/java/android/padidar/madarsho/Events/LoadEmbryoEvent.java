/*
 * Carries two immutable image strings, a full image and its thumbnail, set once at construction.
 */
package android.padidar.madarsho.Events;

public class LoadEmbryoEvent {
    public final String embryoImage;
    public final String embryoImageThumbnail;

    public LoadEmbryoEvent(String embryoImage, String embryoImageThumbnail){
        this.embryoImage = embryoImage;
        this.embryoImageThumbnail = embryoImageThumbnail;
    }
}
