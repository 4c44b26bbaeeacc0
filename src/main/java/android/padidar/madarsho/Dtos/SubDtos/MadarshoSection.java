/*
 * Describes one section (name, category id, rows, tab and type) and passes it as a Parcelable. The
 * Parcel constructor and writeToParcel use the same order. contents is not written, so a section
 * read back from a parcel has null contents.
 */
package android.padidar.madarsho.Dtos.SubDtos;

import android.os.Parcel;
import android.os.Parcelable;
import android.padidar.madarsho.ViewModels.MadarshoMegaItem;

import java.util.ArrayList;

public class MadarshoSection  implements Parcelable {

    public String name;

    public long drupalCategoryId;

    public int rows;

    public long tabId;

    public int type;

    public ArrayList<MadarshoMegaItem> contents;

    public MadarshoSection() {

    }

    /**
     * Takes only the item's title and id; rows, tabId, type and contents stay at their defaults.
     */
    public MadarshoSection(MadarshoMegaItem item) {
        name = item.title;
        drupalCategoryId = item.id;
    }

    /**
     * Reads name, drupalCategoryId, rows, tabId, type, in the same order writeToParcel writes
     * them.
     */
    public MadarshoSection(Parcel in) {
        name = in.readString();
        drupalCategoryId = in.readLong();
        rows = in.readInt();
        tabId = in.readLong();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(drupalCategoryId);
        dest.writeInt(rows);
        dest.writeLong(tabId);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MadarshoSection> CREATOR = new Creator<MadarshoSection>() {
        @Override
        public MadarshoSection createFromParcel(Parcel in) {
            return new MadarshoSection(in);
        }

        @Override
        public MadarshoSection[] newArray(int size) {
            return new MadarshoSection[size];
        }
    };
}
