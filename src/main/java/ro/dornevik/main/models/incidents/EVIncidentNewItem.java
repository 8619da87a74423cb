package ro.dornevik.main.models.incidents;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.models.create_items.EVCreateItemImage;

/**
 * <p>Object used to store information for a new incident report.</p>
 */
public class EVIncidentNewItem implements Parcelable {

    /**
     * Attached images, capped at 6 by createImage and addImage.
     */
    private List<EVCreateItemImage> images                   = new ArrayList<>();

    private EVIncidentSubcategoryItem subcategory            = null;
    private String                    summary                = "";
    private LatLng                    location;
    private String                    address                = "";
    private boolean                   checkStatus            = true;

    /**
     * Source of image names. It only grows, so indices are not reused after an image is removed.
     */
    private volatile int imagesNextIndex                     = 0;

    /**
     * <p>Constructor. Sets report location to user's position if it lies within the known bounds.
     * Else sets location to the default location.</p>
     */
    public EVIncidentNewItem() {

        // The user's region supplies both the bounds check and the fallback center.
        Location userLocation = EVAppController.getInstance().getLocationTracker().getLastLocation();
        if(userLocation == null) {

            location = EVAppController.getInstance().getAppSettings().getCurrentCity().getLatLng();
        }
        else {

            LatLng userLatLngLocation = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            LatLngBounds bounds = EVAppController.getInstance().getAppSettings().getCurrentCity().getLatLngBounds();

            // Check if we have the bounds and if they contain the location
            if(bounds != null && bounds.contains(userLatLngLocation)) {

                location = userLatLngLocation;
            }
            else {

                // If they don't, fall back to the default location
                location = EVAppController.getInstance().getAppSettings().getCurrentCity().getLatLng();
            }
        }
    }

    /**
     * <p>For {@link #images}. Increments {@link #imagesNextIndex} and returns the new value.</p>
     * @return <code>int</code> {@link #imagesNextIndex} after being incremented.
     */
    private synchronized int nextImageIndex() {

        // Pre-increment, so the first call returns 1, then 2, and so on. synchronized gives each
        // caller a distinct value.
        return ++imagesNextIndex;
    }


    /**
     * <p>Sets {@link #subcategory}.</p>
     * @param subcategory {@link EVIncidentSubcategoryItem} subcategory to set.
     */
    public void setSubcategory(EVIncidentSubcategoryItem subcategory) {

        this.subcategory = subcategory;
    }

    /**
     * <p>Sets {@link #summary}.</p>
     * @param summary <code>String</code> summary text to set.
     */
    public void setSummary(String summary) {

        this.summary = summary;
    }

    /**
     * <p>Sets {@link #location}.</p>
     * @param location {@link LatLng} location to set.
     */
    public void setLocation(LatLng location) {

        this.location = location;
    }

    /**
     * <p>Returns {@link #location} value.</p>
     * @return <code>LatLng</code> location object.
     */
    public LatLng getLocation() {

        return location;
    }

    /**
     * <p>Returns {@link #address} value.</p>
     * @return <code>String</code> address object.
     */
    public String getAddress() {

        return address;
    }

    /**
     * <p>Sets {@link #address}</p>
     * @param address <code>String</code> address value to set.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * <p>Returns {@link #images} array.</p>
     * @return {@link List} of {@link EVCreateItemImage} images associated with the report.
     */
    public List<EVCreateItemImage> getImages() {
        return images;
    }

    /**
     * <p>Returns {@link #subcategory} value.</p>
     * @return {@link EVIncidentSubcategoryItem} subcategory object.
     */
    public EVIncidentSubcategoryItem getSubcategory() {
        return subcategory;
    }

    /**
     * <p>Returns {@link #summary} value.</p>
     * @return <code>String</code> summary text.
     */
    public String getSummary() {
        return summary;
    }

    /**
     * <p>Sets {@link #checkStatus}.</p>
     * @param checkStatus <code>boolean</code> check status flag.
     */
    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    /**
     * <p>Returns {@link #checkStatus}.</p>
     * @return <code>boolean</code> check status flag.
     */
    public boolean isCheckStatus() {
        return checkStatus;
    }

    /**
     * <p>Removes a specific {@link EVCreateItemImage} object from {@link #images} array.</p>
     * @param image {@link EVCreateItemImage} image to remove.
     * @param context Current {@link Context}.
     */
    public synchronized void removeImage(EVCreateItemImage image, Context context) {

        // Without a context the image is neither deleted nor removed from the list.
        if(context == null) return;

        // Files are deleted before the reference is removed. If deleteFiles throws, the image
        // stays in the list.
        image.deleteFiles(context);
        // Remove the image reference from the array
        images.remove(image);
    }

    /**
     * <p>Creates a new {@link EVCreateItemImage} image with a new index.</p>
     * @return {@link EVCreateItemImage} image created.
     */
    public synchronized EVCreateItemImage createImage() {

        // Check if we already have 6 images
        if(images.size() >= 6) {

            // The cap counts only images already added. createImage does not add the new image, so
            // callers still need addImage, which checks the cap again.
            throw new IllegalStateException("Cannot add more than 6 images to a Incident Report");
        }

        // Create a new instance with a new index
        return new EVCreateItemImage(String.valueOf(nextImageIndex()));
    }

    /**
     * <p>Adds an image to {@link #images}.</p>
     * @param image {@link EVCreateItemImage} image to add.
     */
    public synchronized void addImage(EVCreateItemImage image) {

        // Check if we already have 6 images
        if(images.size() >= 6) {

            // Rejects a seventh image, so the list never grows past 6 through this method.
            throw new IllegalStateException("Cannot add more than 6 images to a Incident Report");
        }

        images.add(image);
    }

    // Parcelable
    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor. checkStatus travels as a byte, 1 or 0, and
        // images are written last.
        dest.writeParcelable(this.subcategory, flags);
        dest.writeValue(this.summary);
        dest.writeParcelable(this.location, flags);
        dest.writeValue(this.address);
        dest.writeByte(this.checkStatus ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.images);
        dest.writeInt(this.imagesNextIndex);
    }

    /**
     * The location fallback from the default constructor is not applied here. imagesNextIndex is
     * restored from the parcel, so indices keep growing after restore.
     */
    public EVIncidentNewItem(Parcel in) {
        this.subcategory = in.readParcelable(EVIncidentSubcategoryItem.class.getClassLoader());
        this.summary = (String) in.readValue(String.class.getClassLoader());
        this.location = in.readParcelable(LatLng.class.getClassLoader());
        this.address = (String) in.readValue(String.class.getClassLoader());
        this.checkStatus = in.readByte() != 0;
        in.readTypedList(this.images, EVCreateItemImage.CREATOR);
        this.imagesNextIndex = in.readInt();
    }

    public static final Creator<EVIncidentNewItem> CREATOR = new Creator<EVIncidentNewItem>() {
        @Override
        public EVIncidentNewItem createFromParcel(Parcel source) {
            return new EVIncidentNewItem(source);
        }

        @Override
        public EVIncidentNewItem[] newArray(int size) {
            return new EVIncidentNewItem[size];
        }
    };
}
