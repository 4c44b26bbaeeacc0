/*
 * Carries one content item (text, titles, tips, images, day, type) and moves it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order, and CREATOR rebuilds instances from a parcel.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Content implements Parcelable {

    public long id;

    public String text;

    public String title;

    public String subHeader;

    public ArrayList<Tip> tips;

    public Integer day;

    public String url;

    public ArrayList<ImageViewmodel> images;

    public String type;

    /**
     * Compares in lower case, so "Video" and "VIDEO" both match; a null type makes both isVideo
     * and isArticle false.
     */
    public boolean isVideo() {
        return this.type != null && this.type.toLowerCase().equals("video");
    }

    public boolean isArticle() {
        return this.type != null && this.type.toLowerCase().equals("article");
    }

    public Content() {}

    /**
     * Fields are assigned, so the copy and the source hold the same images and tips lists;
     * changing a list through one shows through the other.
     */
    public Content(Content content) {
        this.id = content.id;
        this.text = content.text;
        this.title = content.title;
        this.subHeader = content.subHeader;
        this.day = content.day;
        this.url = content.url;
        this.images = content.images;
        this.tips = content.tips;
        this.type = content.type;
    }

    /**
     * Reads must follow the exact order of writeToParcel: id, text, title, subHeader, url, images,
     * tips, type, day.
     */
    protected Content(Parcel in) {
        id = in.readLong();
        text = in.readString();
        title = in.readString();
        subHeader = in.readString();
        url = in.readString();
        // Lists are written with writeTypedList, so they must be read back with the matching
        // CREATOR.
        images = in.createTypedArrayList(ImageViewmodel.CREATOR);
        tips = in.createTypedArrayList(Tip.CREATOR);
        type = in.readString();
        // day is a boxed Integer, so readValue and writeValue are used here because they keep a
        // null day, which readInt could not.
        day = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeString(title);
        dest.writeString(subHeader);
        dest.writeString(url);
        dest.writeTypedList(images);
        dest.writeTypedList(tips);
        dest.writeString(type);
        dest.writeValue(day);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

}
