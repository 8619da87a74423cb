/*
 * Holds the title, image, filter, filters and type strings of one home tile read from JSON. Empty
 * or literal "null" text becomes null for title, filter and filters. The type stays a raw string
 * and is mapped to an EntityTypes value only when getContentType is called. All five strings go
 * through a Parcel in one fixed order that the writer and the reader share.
 */
package ro.dornevik.main.models.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ro.dornevik.main.helpers.EntityTypes;

public class EVHomeItemContents implements Parcelable {

    private String title;
    private String image;
    private String filter;
    private String filters;
    private String contentType;


    /**
     * Mapped on each call from the stored raw string, and EVHomeAllItems drops entries that map to
     * UNKNOWN.
     */
    public EntityTypes.EntityType getContentType() { return EntityTypes.fromApiName(contentType); }

    public EVHomeItemContents(JSONObject jsonObject) {

        title = jsonObject.optString("title");
        // optString gives an empty string for a missing key and the text "null" for a JSON null,
        // and both become null so that callers test a single case.
        if(title != null && (title.isEmpty() || title.compareToIgnoreCase("null") == 0)) {
            title = null;
        }

        // Unlike the other text fields, image keeps empty or "null" text as it is.
        image = jsonObject.optString("image");

        filter = jsonObject.optString("filter");
        if(filter != null && (filter.compareToIgnoreCase("null") == 0 || filter.isEmpty())) {
            filter = null;
        }

        filters = jsonObject.optString("filters");
        if(filters != null && (filters.compareToIgnoreCase("null") == 0 || filters.isEmpty())) {
            filters = null;
        }

        contentType = jsonObject.optString("type");
    }


    // Parcelable
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the reads in the Parcel constructor.
        parcel.writeString(title);
        parcel.writeString(image);
        parcel.writeString(filter);
        parcel.writeString(filters);
        parcel.writeString(contentType);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public EVHomeItemContents(Parcel in) {

        title = in.readString();
        image = in.readString();
        filter = in.readString();
        filters = in.readString();
        contentType = in.readString();
    }

    public static final Creator<EVHomeItemContents> CREATOR = new Creator<EVHomeItemContents>() {
        @Override
        public EVHomeItemContents createFromParcel(Parcel in) {

            return new EVHomeItemContents(in);
        }

        @Override
        public EVHomeItemContents[] newArray(int size) {

            return new EVHomeItemContents[size];
        }
    };
}
