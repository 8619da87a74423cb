/*
 * Holds a permission's name and scope as text read from a JSON object. A missing key gives
 * optString's default empty string.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Permission implements Serializable
{
    private static final long serialVersionUID = -9009515371619003557L;

    private String name;
    private String scope;

    public Permission(JSONObject permission) {
        name = permission.optString("name");
        scope = permission.optString("scope");
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }
}
