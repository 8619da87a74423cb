/*
 * Holds the integer size shared by home entries and carries it through a Parcel as one int.
 */
package ro.dornevik.main.models.home;

import android.os.Parcel;
import android.os.Parcelable;

public class EVHomeBaseItem implements Parcelable {

    /**
     * The home parser sets 1 for big single entries and 0 for pairs.
     */
    private int size;

    public EVHomeBaseItem(int size) {

        this.size = size;
    }

    // Parcelable
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeInt(size);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Reads the int that writeToParcel wrote, and subclasses call this first so that their own
     * fields follow it in the parcel.
     */
    public EVHomeBaseItem(Parcel in) {

        this.size = in.readInt();
    }

    public static final Creator<EVHomeBaseItem> CREATOR = new Creator<EVHomeBaseItem>() {
        @Override
        public EVHomeBaseItem createFromParcel(Parcel in) {

            return new EVHomeBaseItem(in);
        }

        @Override
        public EVHomeBaseItem[] newArray(int size) {

            return new EVHomeBaseItem[size];
        }
    };
}
