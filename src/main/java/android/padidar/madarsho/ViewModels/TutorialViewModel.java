/*
 * Holds one tutorial entry's four strings and implements Parcelable so it can be passed between
 * Android components; the parcel constructor must read fields in the same order that writeToParcel
 * writes them.
 */
package android.padidar.madarsho.ViewModels;

import android.os.Parcel;
import android.os.Parcelable;

public class TutorialViewModel implements Parcelable {
    public String title;
    public String text;
    public String image;
    public String video;

    public TutorialViewModel(String title, String text, String image,String video) {
        this.title = title;
        this.text = text;
        this.image = image;
        this.video = video;
    }

    /**
     * Reads title, text, image and video in that order; changing this order or writeToParcel's on
     * its own would put values into the wrong fields.
     */
    protected TutorialViewModel(Parcel in) {
        title = in.readString();
        text = in.readString();
        image = in.readString();
        video = in.readString();
    }

    public static final Creator<TutorialViewModel> CREATOR = new Creator<TutorialViewModel>() {
        @Override
        public TutorialViewModel createFromParcel(Parcel in) {
            return new TutorialViewModel(in);
        }

        @Override
        public TutorialViewModel[] newArray(int size) {
            return new TutorialViewModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(image);
        dest.writeString(video);
    }
}
