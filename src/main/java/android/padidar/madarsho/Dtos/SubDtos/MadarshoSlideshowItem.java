/*
 * Lets a slide be passed between Android components as a Parcelable: writeToParcel flattens its
 * three strings, and CREATOR rebuilds the slide through the protected Parcel constructor.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One slide: an image URL, a title and a text. The Parcel constructor reads in the order
 * writeToParcel writes: image, title, text.
 */
public class MadarshoSlideshowItem implements Parcelable {
    public String image;
    public String title;
    public String text;

    public MadarshoSlideshowItem(String image, String title, String text) {
        this.image = image;
        this.title = title;
        this.text = text;
    }

    /**
     * A new field must be read here at the same position it is written in writeToParcel, or every
     * later string lands in the wrong field.
     */
    protected MadarshoSlideshowItem(Parcel in) {
        image = in.readString();
        title = in.readString();
        text = in.readString();
    }

    /**
     * Android finds this public static CREATOR by name when it unparcels a slide; newArray gives
     * typed arrays of slides.
     */
    public static final Creator<MadarshoSlideshowItem> CREATOR = new Creator<MadarshoSlideshowItem>() {
        @Override
        public MadarshoSlideshowItem createFromParcel(Parcel in) {
            return new MadarshoSlideshowItem(in);
        }

        @Override
        public MadarshoSlideshowItem[] newArray(int size) {
            return new MadarshoSlideshowItem[size];
        }
    };

    /**
     * Zero, because a slide holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(title);
        dest.writeString(text);
    }
}
