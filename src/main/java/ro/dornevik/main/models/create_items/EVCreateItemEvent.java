/*
 * Holds the values of an event being built in a creation form and carries them between Android
 * components as a Parcelable. The host place and the free-text address with its LatLng exclude
 * each other: a non-null host clears the address pair, and a non-null address clears the host.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order,
 * because a Parcel is read back by position, not by name.
 */
package ro.dornevik.main.models.create_items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import ro.dornevik.main.data.EventType;
import ro.dornevik.main.model.Place2;

public class EVCreateItemEvent implements Parcelable {

    private EVCreateItemImage coverImage;
    private Date startDate;
    private Date endDate;
    private String name;
    private String description;
    private Place2 host;
    private Place2 organiser;
    private String address;
    private EventType type;
    private LatLng addressLatLng;


    /**
     * A freshly built event always has a cover image slot, so callers can fill it through
     * getCoverImage without a null check.
     */
    public EVCreateItemEvent(){
        coverImage = new EVCreateItemImage("event_cover");
    }
    public String getAddress() {
        return address;
    }

    public LatLng getAddressLatLng() {
        return addressLatLng;
    }

    public EVCreateItemImage getCoverImage() {
        return coverImage;
    }

    public String getDescription() {
        return description;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Place2 getHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    public Place2 getOrganiser() {
        return organiser;
    }

    public Date getStartDate() {
        return startDate;
    }

    public EventType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(coverImage, flags);
        // Dates are stored as epoch milliseconds with -1 meaning null. A Date whose getTime() is
        // exactly -1 (one millisecond before the epoch) would therefore read back as null.
        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeLong(endDate != null ? endDate.getTime() : -1);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(address);
        // Organiser is written before host, which differs from the field order. The Parcel
        // constructor reads them in this same order, so both sides must change together.
        dest.writeSerializable(organiser);
        dest.writeSerializable(host);
        dest.writeSerializable(type);
        dest.writeParcelable(addressLatLng, flags);
    }

    /**
     * Only a non-null address clears the host. A call with a null address keeps any host and also
     * sets the LatLng to whatever was passed.
     */
    public void setAddressLocation(String address, LatLng addressLatLng) {
        this.address = address;
        this.addressLatLng = addressLatLng;
        if(address != null){
            host = null;
        }
    }

    public void setOrganiser(Place2 organiser) {
        this.organiser = organiser;
    }

    public static final Creator<EVCreateItemEvent> CREATOR = new Creator<EVCreateItemEvent>() {

        @Override
        public EVCreateItemEvent createFromParcel(Parcel source) {
            return new EVCreateItemEvent(source);
        }

        @Override
        public  EVCreateItemEvent[] newArray(int size) {
            return new  EVCreateItemEvent[size];
        }

    };

    /**
     * Mirrors writeToParcel step for step. For example, the first long read is the start date, and
     * the second is the end date. Inserting or reordering a read shifts every later value onto the
     * wrong field.
     */
    public  EVCreateItemEvent(Parcel in) {
        this.coverImage = in.readParcelable(EVCreateItemImage.class.getClassLoader());
        long startDate = in.readLong();
        // Reverses the -1 sentinel: -1 gives null, and any other value, such as 0, gives a Date at
        // that millisecond.
        this.startDate = startDate == -1? null : new Date(startDate);
        long endDate = in.readLong();
        this.endDate = endDate == -1? null : new Date(endDate);
        this.name = in.readString();
        this.description = in.readString();
        this.address = in.readString();
        this.organiser = (Place2) in.readSerializable();
        this.host = (Place2) in.readSerializable();
        this.type = (EventType) in.readSerializable();
        this.addressLatLng = in.readParcelable(LatLng.class.getClassLoader());
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A non-null host wipes both the address text and its coordinates, so the two location forms
     * are never both set by these setters. A null host leaves the address untouched.
     */
    public void setHost(Place2 host) {
        this.host = host;
        if(host != null) {
            this.address = null;
            this.addressLatLng = null;
        }
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(EventType type) {
        this.type = type;
    }
}
