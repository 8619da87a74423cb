/*
 * Describes a typed piece of content (value, type, description and label). It is either parsed
 * from JSON or built directly from a type, a value and a title. The title is never read from JSON:
 * it comes from a constructor argument or from setTitle, and defaults to the empty string.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

import ro.dornevik.main.helpers.EntityTypes;

public class ContentField implements Serializable {
    private static final long serialVersionUID = -8120733499072647608L;
    private String title = "";
    private String value;
    private EntityTypes.EntityType contentType;
    private String description;
    private String label;

    public ContentField(JSONObject values) {
        this.value = values.optString("value");

        // Empty values and the text "null" in any case, such as "NULL", are stored as Java null,
        // so callers test getValue() for null rather than for emptiness.
        if(this.value != null) {
            if(this.value.isEmpty() || this.value.compareToIgnoreCase("null") == 0)
                this.value = null;
        }

        // The type is resolved from the "type" string by EntityTypes.fromApiName. Description and
        // label stay "" when absent.
        this.contentType = EntityTypes.fromApiName(values.optString("type"));
        this.description = values.optString("description");
        this.label = values.optString("label");
    }

    public EntityTypes.EntityType getContentType() {
        return contentType;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ContentField(String title, JSONObject values) {
        this(values);

        this.title = title;
    }

    /**
     * Built without JSON, so description and label stay null here, whereas the JSON constructors
     * leave them as strings.
     */
    public ContentField(EntityTypes.EntityType contentType, String value, String title) {
        this.contentType = contentType;
        this.value = value;
        this.title = title;
    }
}
