/*
 * Splits a JSON array of gallery images into three parallel lists of large image, thumbnail and
 * caption, kept at the same index for each entry.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gallery implements Serializable {
    private static final long serialVersionUID = 739149710224565428L;

    private ArrayList<String> largeImages = new ArrayList<String>();
    private ArrayList<String> thumbImages = new ArrayList<String>();
    private ArrayList<String> captions = new ArrayList<String>();

    public Gallery(JSONArray json) {
        if(json != null) {
            for(int i = 0; i < json.length(); i++) {
                JSONObject imageJson = json.optJSONObject(i);
                // org.json's optString returns an empty string, not null, for a missing key, so
                // every object entry takes this branch; a missing 'title' gives a null caption
                // because of the explicit null fallback.
                if(imageJson != null && imageJson.optString("original") != null) {
                    largeImages.add(imageJson.optString("original"));
                    thumbImages.add(imageJson.optString("thumb"));
                    captions.add(imageJson.optString("title", null));
                } else {
                    // plain entries are used as both large and thumb image

                    largeImages.add(json.optString(i));
                    thumbImages.add(json.optString(i));
                    captions.add(null);
                }
            }
        }

        // Thumbnails become null rather than an empty list when the input array is null or empty,
        // so callers of getThumbImages must check for null.
        if(thumbImages.size() == 0) {
            thumbImages = null;
        }
    }

    
    public ArrayList<String> getCaptions() {
		return captions;
	}


    public ArrayList<String> getLargeImages() {
        return largeImages;
    }

    public ArrayList<String> getThumbImages() {
        return thumbImages;
    }


}
