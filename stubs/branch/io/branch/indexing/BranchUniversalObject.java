/*
 * Holds a link's content fields and metadata, builds a link from them for a callback, and writes
 * them to a Parcel and reads them back in the same order.
 */
package io.branch.indexing;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.b;
import io.branch.referral.util.LinkProperties;

/**
 * Stand-in for Branch's BranchUniversalObject: the content a link points to, with its metadata.
 * Short links are built locally from its fields (no network): the metadata, then $og_title,
 * $og_description, $og_image_url, $canonical_identifier and the link's control parameters, as the
 * query of {@link #LINK_BASE}.
 */
public class BranchUniversalObject implements Parcelable {
    public static final String LINK_BASE = "https://link.example/a";

    private String canonicalIdentifier;
    private String description;
    private String imageUrl;
    private String title;
    private final LinkedHashMap<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject() {
    }

    /** Sets the canonical identifier (a path such as "place/42"). */
    public BranchUniversalObject a(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    /** Sets the description. */
    public BranchUniversalObject b(String description) {
        this.description = description;
        return this;
    }

    /** Sets the image url. */
    public BranchUniversalObject c(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /** Sets the title. */
    public BranchUniversalObject d(String title) {
        this.title = title;
        return this;
    }

    /** Adds a metadata entry. */
    public BranchUniversalObject a(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    /** The metadata. */
    public HashMap<String, String> b() {
        return metadata;
    }

    /** Builds the short link and hands it to the callback on the main thread. */
    public void a(Activity activity, LinkProperties properties, final b.d_2 callback) {
        // The link is built here with no network call, as the long query-string form of LINK_BASE,
        // unlike Branch's library, which asks its server for a short link and can report an error;
        // here the error handed to the callback is always null.
        Uri.Builder link = Uri.parse(LINK_BASE).buildUpon();
        for (Map.Entry<String, String> entry : metadata.entrySet())
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        appendIfSet(link, "$og_title", title);
        appendIfSet(link, "$og_description", description);
        appendIfSet(link, "$og_image_url", imageUrl);
        appendIfSet(link, "$canonical_identifier", canonicalIdentifier);
        for (Map.Entry<String, String> entry : properties.getControlParams().entrySet())
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        final String url = link.build().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(url, null);
            }
        });
    }

    private static void appendIfSet(Uri.Builder link, String key, String value) {
        if (value != null)
            link.appendQueryParameter(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(canonicalIdentifier);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeInt(metadata.size());
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<BranchUniversalObject> CREATOR = new Creator<BranchUniversalObject>() {
        @Override
        public BranchUniversalObject createFromParcel(Parcel source) {
            BranchUniversalObject object = new BranchUniversalObject();
            object.canonicalIdentifier = source.readString();
            object.description = source.readString();
            object.imageUrl = source.readString();
            object.title = source.readString();
            for (int i = source.readInt(); i > 0; i--)
                object.metadata.put(source.readString(), source.readString());
            return object;
        }

        @Override
        public BranchUniversalObject[] newArray(int size) {
            return new BranchUniversalObject[size];
        }
    };
}
