/*
 * Builds the home-screen list from a JSON object's "items" array. An entry whose size is "big"
 * becomes a single EVHomeItem with size 1, and any other entry is paired with the entry after it
 * into a size-0 EVHomeItem. Entries whose contents map to an UNKNOWN content type are dropped. The
 * list is written to and rebuilt from a Parcel as a typed list, so its layout follows EVHomeItem's
 * own parcel format.
 */
package ro.dornevik.main.models.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.helpers.EntityTypes;

public class EVHomeAllItems implements Parcelable {

    private ArrayList<EVHomeItem> items = new ArrayList<>();


    public EVHomeAllItems(JSONObject jsonObject) {

        // Requires "items" to be present as an array, since its length is read straight away.
        JSONArray jsonItems = jsonObject.optJSONArray("items");
        for (int i = 0; i < jsonItems.length(); i++) {

            JSONObject firstJsonItem = jsonItems.optJSONObject(i);
            // The match ignores case, so "BIG" also takes the single path, while a missing size
            // reads as an empty string and goes to pairing.
            if (firstJsonItem.optString("size").compareToIgnoreCase("big") == 0) {

                EVHomeItem item = new EVHomeItem(1, firstJsonItem);
                // For a single entry the second item is null, so only the first item's type
                // decides here.
                if(item.getItem().getContentType() != EntityTypes.EntityType.UNKNOWN
                        && (item.getSecondItem() == null || item.getSecondItem().getContentType() != EntityTypes.EntityType.UNKNOWN)) {
                    items.add(item);
                }
            }
            else {

                // Non-big items are paired with the following item
                i ++;
                // With an odd trailing small entry, e.g. five small entries, indices 0-1 and 2-3
                // pair and index 4 is dropped for lack of a partner.
                if(i < jsonItems.length()) {

                    JSONObject secondJsonItem = jsonItems.optJSONObject(i);
                    EVHomeItem item = new EVHomeItem(0, firstJsonItem, secondJsonItem);
                    if(item.getItem().getContentType() != EntityTypes.EntityType.UNKNOWN
                            && (item.getSecondItem() == null || item.getSecondItem().getContentType() != EntityTypes.EntityType.UNKNOWN)) {
                        items.add(item);
                    }
                }
            }
        }
    }


    // Parcelable
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Must stay in step with readTypedList in the Parcel constructor.
        parcel.writeTypedList(items);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public EVHomeAllItems(Parcel in) {

        in.readTypedList(items, EVHomeItem.CREATOR);
    }

    public static final Creator<EVHomeAllItems> CREATOR = new Creator<EVHomeAllItems>() {
        @Override
        public EVHomeAllItems createFromParcel(Parcel in) {

            return new EVHomeAllItems(in);
        }

        @Override
        public EVHomeAllItems[] newArray(int size) {

            return new EVHomeAllItems[size];
        }
    };
}
