/*
 * Groups ModelCount entries under a name and an image URL read from one JSON object. The "models"
 * array is converted in order, entry by entry; a missing or non-array value leaves the list empty.
 * getModels returns the field itself, so callers share and can modify the list.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelGroup implements Serializable {
    private static final long serialVersionUID = -1188012320505503405L;

    private String name;
    private String imageUrl;
    private ArrayList<ModelCount> models = new ArrayList<>();

    public ModelGroup(JSONObject values) {
        name = values.optString("name");
        imageUrl = values.optString("image_url");

        JSONArray countsJSON = values.optJSONArray("models");

        if(countsJSON != null) {
            for(int i = 0; i < countsJSON.length(); i++) {
                this.models.add(new ModelCount(countsJSON.optJSONObject(i)));
            }
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<ModelCount> getModels() {
        return models;
    }

    public String getName() {
        return name;
    }
}
