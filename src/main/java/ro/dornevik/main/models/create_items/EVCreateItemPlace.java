/*
 * Holds the state of a place being created in a form and carries it between Android components as
 * a Parcelable. The state covers a logo image slot, six gallery image slots, contact and
 * description texts, a profile type, a manage flag and an address with coordinates. The gallery is
 * kept with filled slots first by sortGalleryImages, which runs before the first free slot is
 * looked up and after a slot is deleted. Gallery positions are therefore not stable across those
 * calls. writeToParcel and the Parcel constructor must keep the same field order.
 */
package ro.dornevik.main.models.create_items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import ro.dornevik.main.profiles.ProfileType;

public class EVCreateItemPlace implements Parcelable {
    private EVCreateItemImage logoImage;
    /**
     * Starts empty. The default constructor fills it with six slots, while the Parcel constructor
     * fills it with whatever list was written.
     */
    private ArrayList<EVCreateItemImage> galleryImages = new ArrayList<>();
    private String name;
    private String phone;
    private String email;
    private String website;
    private String facebook;
    private String description;
    private String address;
    private ProfileType profileType;
    private boolean wantToManage = false;
    private LatLng addressLatLng;

    /**
     * Gallery ids run from gallery_image_0 to gallery_image_5. The logo slot gets its own id, so
     * no two slots of one place compare equal.
     */
    public EVCreateItemPlace(){
        logoImage = new EVCreateItemImage("place_logo");
        for(int i = 0; i < 6; i++){
            galleryImages.add(new EVCreateItemImage("gallery_image_" + i));
        }
    }

    /**
     * Indices outside 0 to 5 give null instead of throwing. Inside that range, the slot returned
     * depends on the current sorted order.
     */
    public EVCreateItemImage getGalleryImage(int i) {
        if(i >=0 && i < 6) {
            return galleryImages.get(i);
        }
        return null;
    }

    public LatLng getAddressLatLng() {
        return addressLatLng;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public EVCreateItemImage getLogoImage() {
        return logoImage;
    }

    public String getName() {
        return name;
    }

    /**
     * Sorts first so that filled slots are skipped. For example, if only slots 0 and 3 were
     * filled, they move to positions 0 and 1, and the slot now at position 2 is returned. If all
     * six are filled, the result is null.
     */
    public EVCreateItemImage getFirstEmptyGalleryImage() {
        sortGalleryImages();
        for(int i =0; i < 6; i++){
            if(!galleryImages.get(i).isComplete()) {
                return galleryImages.get(i);
            }
        }
        return null;
    }

    public String getPhone() {
        return phone;
    }

    public ProfileType getProfileType() {
        return profileType;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Returns true as soon as the logo or any gallery slot has both its file and thumbnail Uri.
     * Half-filled slots do not count.
     */
    public boolean hasAnyImage(){
        if(logoImage.isComplete()){
            return true;
        }
        for(EVCreateItemImage image : galleryImages) {
            if (image.isComplete()) {
                return true;
            }
        }
        return false;
    }

    public boolean isWantToManage() {
        return wantToManage;
    }

    /**
     * A stable partition: filled slots keep their relative order, then empty ones keep theirs. For
     * example, the order [e0, f1, e2, f3, e4, e5] becomes [f1, f3, e0, e2, e4, e5]. A new list
     * replaces the field, so an index taken before the call may point at a different slot
     * afterwards.
     */
    public synchronized void sortGalleryImages(){
        ArrayList<EVCreateItemImage> newOrder = new ArrayList<>();
        for(int i = 0; i < 6; i++){
            if(galleryImages.get(i).isComplete()) {
                newOrder.add(galleryImages.get(i));
            }
        }
        for(int i = 0; i < 6; i++){
            if(!galleryImages.get(i).isComplete()) {
                newOrder.add(galleryImages.get(i));
            }
        }
        this.galleryImages = newOrder;
    }

    public void toggleWantToManage() {
        this.wantToManage = !this.wantToManage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(logoImage, flags);
        // Written as a typed list so the Parcel constructor can rebuild each slot through
        // EVCreateItemImage.CREATOR.
        dest.writeTypedList(galleryImages);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(facebook);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeSerializable(profileType);
        // Parcel has no boolean writer used here, so the flag is stored as one byte: 1 for true
        // and 0 for false.
        dest.writeByte((byte) (wantToManage ? 1 : 0));
        dest.writeParcelable(addressLatLng, flags);
    }

    public static final Creator<EVCreateItemPlace> CREATOR = new Creator<EVCreateItemPlace>() {

        @Override
        public EVCreateItemPlace createFromParcel(Parcel source) {
            return new EVCreateItemPlace(source);
        }

        @Override
        public  EVCreateItemPlace[] newArray(int size) {
            return new  EVCreateItemPlace[size];
        }

    };

    public  EVCreateItemPlace(Parcel in) {
        this.logoImage = in.readParcelable(EVCreateItemImage.class.getClassLoader());
        // Fills the list created by the field initializer. Since this constructor adds no default
        // slots, the slot count equals the number of slots that were written.
        in.readTypedList(this.galleryImages, EVCreateItemImage.CREATOR);
        this.name = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.website = in.readString();
        this.facebook = in.readString();
        this.description = in.readString();
        this.address = in.readString();
        this.profileType = (ProfileType) in.readSerializable();
        // Any non-zero byte reads as true, matching the 1 written for true.
        this.wantToManage = in.readByte() != 0;
        this.addressLatLng = in.readParcelable(LatLng.class.getClassLoader());
    }

    /**
     * The index refers to the current sorted order. After the files are deleted, the emptied slot
     * is sorted behind all filled ones, so the remaining images close the gap.
     */
    public void deleteGalleryImage(Context context, int i) {
        if(i >=0 && i < 6) {
            galleryImages.get(i).deleteFiles(context);
            sortGalleryImages();
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Unlike the event form, setting an address here clears no other field.
     */
    public void setAddressLocation(String address, LatLng addressLatLng) {
        this.address = address;
        this.addressLatLng = addressLatLng;
    }

    public void setProfileType(ProfileType profileType) {
        this.profileType = profileType;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
