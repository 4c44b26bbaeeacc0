/*
 * Holds one content item of any kind and carries it between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must read and write the same fields in the same order,
 * so a new field has to go in at the same position in both. The type checks are not exclusive:
 * contentType picks article, video or slideshow, while isQandA and isImagelessSlideShow depend
 * only on whether q or imagelessItems is non-null. Equality rests on the id alone.
 */
package android.padidar.madarsho.ViewModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.padidar.madarsho.Dtos.SubDtos.ImageViewmodel;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSection;
import android.padidar.madarsho.Dtos.SubDtos.MadarshoSlideshowItem;
import android.text.TextUtils;

import java.util.ArrayList;

public class MadarshoMegaItem implements Parcelable {

    public long id;
    public String title;
    public String surtitle;
    public String subtitle;
    public ArrayList<String> texts;
    public ArrayList<ImageViewmodel> images;
    public String text;
    public String video;

    public ArrayList<MadarshoSlideshowItem> items;
    public ArrayList<MadarshoSlideshowItem> imagelessItems;
    public String q;
    public String a;
    public String url;
    public MadarshoSection section;
    public long authorId;
    public int contentType;//1:article 2:video 3:slideshow


    public MadarshoMegaItem(){};

    protected MadarshoMegaItem(Parcel in) {
        id = in.readLong();
        title = in.readString();
        surtitle = in.readString();
        subtitle = in.readString();
        texts = in.createStringArrayList();
        images = in.createTypedArrayList(ImageViewmodel.CREATOR);
        text = in.readString();
        video = in.readString();
        items = in.createTypedArrayList(MadarshoSlideshowItem.CREATOR);
        imagelessItems = in.createTypedArrayList(MadarshoSlideshowItem.CREATOR);
        q = in.readString();
        a = in.readString();
        url = in.readString();
        // The section is written with writeParcelable, so reading it needs a class loader that can
        // find MadarshoSection.
        section = in.readParcelable(MadarshoSection.class.getClassLoader());
        authorId = in.readLong();
        contentType = in.readInt();
    }
    public static final Creator<MadarshoMegaItem> CREATOR = new Creator<MadarshoMegaItem>() {
        @Override
        public MadarshoMegaItem createFromParcel(Parcel in) {
            return new MadarshoMegaItem(in);
        }

        @Override
        public MadarshoMegaItem[] newArray(int size) {
            return new MadarshoMegaItem[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(surtitle);
        dest.writeString(subtitle);
        dest.writeStringList(texts);
        dest.writeTypedList(images);
        dest.writeString(text);
        dest.writeString(video);
        dest.writeTypedList(items);
        dest.writeTypedList(imagelessItems);
        dest.writeString(q);
        dest.writeString(a);
        dest.writeString(url);
        dest.writeParcelable(section, flags);
        dest.writeLong(authorId);
        dest.writeInt(contentType);
    }

    public boolean isVideo(){
        return contentType==2;
    }
    public boolean isSlideShow(){
        return contentType==3;
    }
    public boolean isImagelessSlideShow(){
        // A null list written by writeTypedList is read back as null, so this check gives the same
        // answer after a Parcel round trip.
        return imagelessItems!=null;
    }
    public boolean isQandA(){
        return q!=null;
    }
    public boolean isArticle(){
        return contentType==1;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof MadarshoMegaItem && this.id==((MadarshoMegaItem)obj).id);
    }

    /**
     * A constant hash keeps items with equal ids hashing alike, but it puts every item in the same
     * bucket of a hash set or map.
     */
    @Override
    public int hashCode() {
        return 1;
    }

    public boolean hasLink() {
        // For articles only the first entry of texts is searched for "href", and a null or empty
        // list is caught and treated as no link; the text field is not checked for articles.
        if (isArticle()) {
            try {
                return texts.get(0).contains("href");
            } catch (Exception ex) {
                return false;
            }
        }
        if (TextUtils.isEmpty(text))
            return false;
        return text.contains("href");
    }

    public boolean isSection() {
        // True when text is a whole number such as "12" or "-3"; "12a", an empty string or null
        // all throw and give false.
        try {
            Integer.parseInt(text);
            return true;
        } catch (Exception ignore) {
        }
        return false;
    }
}
