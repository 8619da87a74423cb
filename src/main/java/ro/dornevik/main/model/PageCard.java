/*
 * Holds one page card, parsed entirely in the constructor from a JSON object. Nested objects and
 * arrays become a call to action plus lists of permissions and sections, and the getters expose
 * the parsed values.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageCard implements Serializable{
	
	private static final long serialVersionUID = -6335312728646835850L;
	private int id;
	private String badge;
	private String name;
	private String shortText;
	private String largeText;
	private String logoUrl;
	private String coverUrl;
	private float logoRatio;
	private ContentField callToAction;
	/**
	 * Both lists start empty and are only appended to, so their getters never return null, even
	 * when the JSON lacks the arrays.
	 */
	private ArrayList<Permission> profileTypes= new ArrayList<Permission>();
	private ArrayList<EventSection> sections = new ArrayList<EventSection>();
	
	
	public PageCard(JSONObject card){
		// Missing values come back as 0 for id and "" for the text fields, following optInt and
		// optString.
		this.id = card.optInt("id");
		this.badge = card.optString("badge");
		this.name = card.optString("name");
		this.shortText = card.optString("short_text");
		this.largeText = card.optString("large_text");
		this.logoUrl = card.optString("logo_url");
		this.coverUrl = card.optString("cover_url");
		Double ratio;
		// A missing logo_ratio defaults to 1.0, which becomes 1.0f after the cast to float.
		ratio = card.optDouble("logo_ratio",1.0d);
		this.logoRatio = (float) (ratio * 1.0);
		JSONObject cta = card.optJSONObject("call_to_action"); 
		if (cta!=null) {
			// callToAction stays null when the card has no such object.
			this.callToAction = new ContentField(cta);
		}
		JSONArray perms = card.optJSONArray("profile_types");
		if (perms!=null) {
			for (int i = 0; i< perms.length(); i++){
				this.profileTypes.add(new Permission(perms.optJSONObject(i)));
			}
		}
		JSONArray sections = card.optJSONArray("sections");
		if (sections!=null){
			for (int i = 0; i< sections.length(); i++){
				this.sections.add(new EventSection(sections.optJSONObject(i)));
			}
		}
	}


	public String getBadge() {
		return badge;
	}


	public ContentField getCallToAction() {
		return callToAction;
	}


	public String getCoverUrl() {
		return coverUrl;
	}


	public int getId() {
		return id;
	}


	public String getLargeText() {
		return largeText;
	}


	public float getLogoRatio() {
		return logoRatio;
	}


	public String getLogoUrl() {
		return logoUrl;
	}


	public String getName() {
		return name;
	}


	/**
	 * Returns the stored list itself, so changes made by the caller alter this card.
	 */
	public ArrayList<Permission> getProfileTypes() {
		return profileTypes;
	}


	public ArrayList<EventSection> getSections() {
		return sections;
	}


	public String getShortText() {
		return shortText;
	}
	
	

}
