/*
 * Wraps a single text string as a Parcelable, so the tip is written and read back together with
 * its content.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A short tip attached to a content; it travels inside the content's parcel.
 */
public class Tip implements Parcelable {
    public String text;

    public Tip() {}

    /**
     * Reads back the one string writeToParcel writes; a null text comes back as null.
     */
    protected Tip(Parcel in) {
        text = in.readString();
    }

    /**
     * Android looks up this field by name to rebuild a Tip.
     */
    public static final Creator<Tip> CREATOR = new Creator<Tip>() {
        @Override
        public Tip createFromParcel(Parcel in) {
            return new Tip(in);
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }
}
