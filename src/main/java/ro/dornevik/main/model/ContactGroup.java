/*
 * Parses a named group of contacts from JSON into one flat list of ContactEntry items. Each object
 * in the "values" array may carry a "phone" string array, a "url" string array and an "app_link"
 * array of objects. For each object, entries are appended as phones, then URLs, then app links, so
 * the list order follows the JSON.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactGroup implements Serializable{

    private static final long serialVersionUID = 9057090171609917266L;
    private String name;

    private ArrayList<ContactEntry> entrys;


    public ContactGroup(JSONObject jsn) {
        name = jsn.optString("name");
        entrys = new ArrayList<ContactEntry>();
        JSONArray array = jsn.optJSONArray("values");
        for (int i=0; i<array.length(); ++i) {
            // The parameter is reused as the current element. The group name was already read from
            // the outer object above, and nothing later needs that object.
            jsn = array.optJSONObject(i);


            JSONArray jsArray = jsn.optJSONArray("phone");
            if (jsArray!=null && jsArray.length()>0) {
                for (int j = 0; j < jsArray.length(); ++j) {
                    String v = jsArray.optString(j);
                    // Phone and web entries use the raw string as both name and value.
                    entrys.add(new ContactEntry(ContactEntry.ContactKind.PHONE, v, v));
                }
            }

            jsArray = jsn.optJSONArray("url");
            if (jsArray!=null && jsArray.length()>0) {
                for (int j=0; j<jsArray.length(); ++j) {
                    String v = jsArray.optString(j);
                    entrys.add(new ContactEntry(ContactEntry.ContactKind.WEB, v, v));
                }
            }

            jsArray = jsn.optJSONArray("app_link");
            if (jsArray!=null) {
                for (int j=0; j<jsArray.length(); ++j) {
                    JSONObject obj = jsArray.optJSONObject(j);
                    String v = obj.optString("app_name");
                    String v2 = obj.optString("android_link");
                    // An app link is kept only when its Android link is non-empty and not the
                    // literal text "null", which is how a JSON null reads through optString. Its
                    // name comes from "app_name".
                    if (v2!=null && !v2.isEmpty() && v2.compareToIgnoreCase("null")!=0) entrys.add(new ContactEntry(ContactEntry.ContactKind.APP_LINK, v, v2));
                }
            }
        }
    }

    public ArrayList<ContactEntry> getEntrys() {
        return entrys;
    }

    public String getName() {
        return name;
    }
}
