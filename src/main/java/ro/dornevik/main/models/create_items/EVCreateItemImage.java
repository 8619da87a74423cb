/*
 * Represents one image slot in a creation form, named by an id, holding the Uri of a full image
 * file and the Uri of its thumbnail. A slot counts as filled only when both Uris are set. The
 * thumbnail Uri is evicted from Fresco's memory and disk caches whenever it is set or deleted, so
 * a new file written under the same Uri is not shown from a stale cache. deleteFiles removes both
 * files from storage and empties the slot, and the slot travels between components as a
 * Parcelable.
 */
package ro.dornevik.main.models.create_items;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.dornevik.android.tablesoccer.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class EVCreateItemImage implements Parcelable  {
    private Uri fileUri;
    private Uri thumbnailUri;
    private String id;

    public EVCreateItemImage(String id){
        this.id = id;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    /**
     * Eviction runs after the field is assigned and only for a non-null Uri. This makes the next
     * load of that Uri go back to the file instead of an older cached bitmap.
     */
    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
        if(thumbnailUri == null){
            return;
        }
        ImagePipeline pipeline = Fresco.getImagePipeline();
        pipeline.evictFromMemoryCache(this.thumbnailUri);
        pipeline.evictFromDiskCache(this.thumbnailUri);
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    /**
     * A slot with only one of the two Uris set is still treated as empty by callers that look for
     * free or filled slots.
     */
    public boolean isComplete(){
        return getFileUri() != null && getThumbnailUri() != null;
    }

    /**
     * Equality rests only on the id; the Uris play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EVCreateItemImage)) {
            return false;
        }
        String otherId = ((EVCreateItemImage) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    /**
     * Hashes only the id, matching equals. Two slots with the same id but different Uris land in
     * the same bucket and compare equal.
     */
    @Override
    public int hashCode() {
        return id == null? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this order by the Parcel constructor: file Uri, then thumbnail Uri, then
        // id.
        dest.writeParcelable(fileUri, flags);
        dest.writeParcelable(thumbnailUri, flags);
        dest.writeString(id);
    }

    public static final Creator<EVCreateItemImage> CREATOR = new Creator<EVCreateItemImage>() {

        @Override
        public EVCreateItemImage createFromParcel(Parcel source) {
            return new EVCreateItemImage(source);
        }

        @Override
        public  EVCreateItemImage[] newArray(int size) {
            return new  EVCreateItemImage[size];
        }

    };

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public  EVCreateItemImage(Parcel in) {
        this.fileUri = in.readParcelable(Uri.class.getClassLoader());
        this.thumbnailUri = in.readParcelable(Uri.class.getClassLoader());
        this.id = in.readString();
    }

    /**
     * Converts each android Uri to a java.net.URI, because File(URI) only accepts a java.net.URI.
     * File(URI) also requires an absolute file: URI. The boolean returned by delete() is ignored,
     * so a file that is already gone still leads to the Uri being cleared.
     */
    public void deleteFiles(Context context) {
        try {
            if(thumbnailUri != null) {
                ImagePipeline pipeline = Fresco.getImagePipeline();
                pipeline.evictFromMemoryCache(thumbnailUri);
                pipeline.evictFromDiskCache(thumbnailUri);
                URI past_uri = null;
                past_uri = new URI(thumbnailUri.toString());
                new File(past_uri).delete();
            }
            // Runs even when the thumbnail was already null. If the thumbnail Uri fails to parse,
            // control jumps to the catch, so both the thumbnail and the file Uri keep their old
            // values.
            thumbnailUri = null;
            if (fileUri != null) {
                URI past_uri = null;
                past_uri = new URI(fileUri.toString());
                new File(past_uri).delete();
            }
            fileUri = null;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // The only report of a failed parse to the user is this long toast, built from the
            // string resource. The stack trace goes to the log.
            Toast.makeText(context, context.getResources().getString(R.string.report_add_item_error_message), Toast.LENGTH_LONG).show();
        }
    }

    public String getId(){
        return id;
    }
}
