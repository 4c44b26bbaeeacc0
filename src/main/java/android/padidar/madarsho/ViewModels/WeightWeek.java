/*
 * Pairs a weight value with a week number, makes the pair Parcelable, and exposes the week as the
 * x value and the weight as the y value.
 */
package android.padidar.madarsho.ViewModels;

import android.os.Parcel;
import android.os.Parcelable;

public class WeightWeek implements Parcelable {
    public final float weight;
    public final int week;

    public WeightWeek(float weight, int week) {
        this.weight = weight;
        this.week = week;
    }

    /**
     * Reads a float and then an int, matching writeToParcel; both sides must change together.
     */
    protected WeightWeek(Parcel in) {
        weight = in.readFloat();
        week = in.readInt();
    }

    public static final Creator<WeightWeek> CREATOR = new Creator<WeightWeek>() {
        @Override
        public WeightWeek createFromParcel(Parcel in) {
            return new WeightWeek(in);
        }

        @Override
        public WeightWeek[] newArray(int size) {
            return new WeightWeek[size];
        }
    };

    public float getValueX() {
        // Widens the int week to float for the x value.
        return week;
    }

    public float getValueY() {
        return weight % 1 == 0 ? (int)weight : weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(weight);
        dest.writeInt(week);
    }
}
