/*
 * Holds one image URL with a quality level and parcels it field by field. The quality predicates
 * compare the stored int with 0, 1 and 2, the values of the LOW, MEDIUM and HIGH constants.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageViewmodel implements Parcelable {

    /**
     * Quality levels; changing these values would not change the literals used by isLowQuality,
     * isMediumQuality and isHighQuality.
     */
    public static final int LOW_QUALITY = 0;
    public static final int MEDIUM_QUALITY = 1;
    public static final int HIGH_QUALITY = 2;

    public long id;

    public String name;

    /**
     * url and quality are final and are set in both constructors; the public constructor leaves id
     * at 0 and name null.
     */
    public final String url;

    public final int quality;

    public boolean isLowQuality() {
        return this.quality == 0;
    }

    public boolean isMediumQuality() {
        return this.quality == 1;
    }

    public boolean isHighQuality() {
        return this.quality == 2;
    }

    public boolean hasQuality(int quality) {
        return this.quality == quality;
    }

    public ImageViewmodel(String url, int quality) {
        this.url = url;
        this.quality = quality;
    }

    /**
     * The reads must follow the write order: id, name, url, quality.
     */
    protected ImageViewmodel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        url = in.readString();
        quality = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(quality);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageViewmodel> CREATOR = new Creator<ImageViewmodel>() {
        @Override
        public ImageViewmodel createFromParcel(Parcel in) {
            return new ImageViewmodel(in);
        }

        @Override
        public ImageViewmodel[] newArray(int size) {
            return new ImageViewmodel[size];
        }
    };

}
