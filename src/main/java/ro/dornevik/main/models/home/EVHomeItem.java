/*
 * Joins a first EVHomeItemContents and an optional second one to the size kept in EVHomeBaseItem.
 * The one-JSON constructor leaves the second item null, and the two-JSON constructor fills both.
 * The parcel layout is the base size, then the first contents, then the second, and the Parcel
 * constructor reads them back in that order.
 */
package ro.dornevik.main.models.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EVHomeItem extends EVHomeBaseItem implements Parcelable {

    private EVHomeItemContents item;
    /**
     * Null for single big entries, so callers test for null before reading its type.
     */
    private EVHomeItemContents secondItem;


    public EVHomeItem(int size, JSONObject firstItemJSON) {
        super(size);
        item = new EVHomeItemContents(firstItemJSON);
    }

    public EVHomeItemContents getSecondItem() { return secondItem; }

    public EVHomeItemContents getItem() { return item; }

    public EVHomeItem(int size, JSONObject firstItemJSON, JSONObject secondItemJSON) {
        super(size);
        item = new EVHomeItemContents(firstItemJSON);
        secondItem = new EVHomeItemContents(secondItemJSON);
    }


    // Parcelable
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // The size goes first because the Parcel constructor calls super(in) before it reads the
        // contents.
        super.writeToParcel(parcel, i);

        parcel.writeParcelable(item, i);
        // writeParcelable accepts null, so a missing second item comes back as null after reading.
        parcel.writeParcelable(secondItem, i);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public EVHomeItem(Parcel in) {
        super(in);

        item = in.readParcelable(EVHomeItemContents.class.getClassLoader());
        secondItem = in.readParcelable(EVHomeItemContents.class.getClassLoader());
    }

    public static final Creator<EVHomeItem> CREATOR = new Creator<EVHomeItem>() {
        @Override
        public EVHomeItem createFromParcel(Parcel in) {

            return new EVHomeItem(in);
        }

        @Override
        public EVHomeItem[] newArray(int size) {

            return new EVHomeItem[size];
        }
    };
}
