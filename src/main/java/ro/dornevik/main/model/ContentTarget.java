/*
 * Describes what a piece of content points at: a content type, a filter value and optional name,
 * label and notification details. Three input shapes are accepted. The JSON constructor reads
 * either a typed form or a numbered-key form. The Map constructor reads numbered keys plus
 * notification ids. The HashMap constructor reads link-style keys. The argument's declared type
 * picks the constructor at compile time, so a HashMap passed as a Map goes through the
 * numbered-key logic.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ro.dornevik.main.helpers.EntityTypes;

public class ContentTarget implements Serializable{
    private static final long serialVersionUID = -3491719288883757682L;
private String name;
/**
 * Stays null unless the Map constructor finds a non-blank "dnid" or "nid".
 */
private Notification.NotificationOrigin notificationType = null;
private EntityTypes.EntityType contentType;
private String filter;
private String id;
/**
 * Only the typed JSON form sets filters and label; every other path leaves them null.
 */
private String filters;
private String label;

public void setName(String name) {
	this.name = name;
}
public String getFilter() {
	return filter;
}
public String getFilters() {
	return filters;
}
public String getId() {
	return id;
}
public String getLabel() {
	return label;
}
public String getName() {
	return name;
}
public Notification.NotificationOrigin getNotificationType() {
	return notificationType;
}
public EntityTypes.EntityType getContentType() {
	return contentType;
}
/**
 * A null object falls back to HOME. A "type" key wins over any numbered key; otherwise the first
 * numbered key present picks the type, and its trimmed value becomes the filter.
 */
public ContentTarget(JSONObject parameters) {
	if(parameters == null) {
		contentType = EntityTypes.EntityType.HOME;
	}
	else {
		// typed form: the content type is given by name
		if(parameters.has("type")) {
			// optString gives "" for an absent key, so name, filter, filters and label are never
			// null in this branch.
			contentType = EntityTypes.fromApiName(parameters.optString("type"));
			name = parameters.optString("name");
			filter = parameters.optString("filter");
			filters = parameters.optString("filters");
			label = parameters.optString("label");
		}
		else {
			// numeric keys select the content type, their value is the filter
			if(parameters.optString("1", null) != null) {
				// Keys are tried in fixed order and the chain stops at the first hit, e.g. {"2":"
				// 9 ","5":"4"} gives EVENT_GROUP with filter "9". No key "4" is checked, and keys
				// 16 and 17 are read only by the Map constructor.
				this.filter = parameters.optString("1").trim();
				contentType = EntityTypes.EntityType.PLACE;
			}
			else if(parameters.optString("2", null) != null) {
				this.filter = parameters.optString("2").trim();
				contentType = EntityTypes.EntityType.EVENT_GROUP;
			}
			else if(parameters.optString("3", null) != null) {
				this.filter = parameters.optString("3").trim();
				contentType = EntityTypes.EntityType.OFFER;
			}
			else if(parameters.optString("5", null) != null) {
				this.filter = parameters.optString("5").trim();
				contentType = EntityTypes.EntityType.PLACE_GROUP;

			} 
			else if(parameters.optString("6", null) != null) {
				this.filter = parameters.optString("6").trim();
				contentType = EntityTypes.EntityType.BOARD;

			} else if(parameters.optString("7", null) != null) {
				this.filter = parameters.optString("7").trim();
				contentType = EntityTypes.EntityType.PAGE_DESTINATION;

			} else if(parameters.optString("8", null) != null) {
				this.filter = parameters.optString("8").trim();
				contentType = EntityTypes.EntityType.BRAND;

			} else if(parameters.optString("9", null) != null) {
				this.filter = parameters.optString("9").trim();
				contentType = EntityTypes.EntityType.TOUR_ROUTE;

			} else if(parameters.optString("10", null) != null) {
				this.filter = parameters.optString("10").trim();
				contentType = EntityTypes.EntityType.WEBCAM;

			} else if(parameters.optString("11", null) != null) {
				this.filter = parameters.optString("11").trim();
				contentType = EntityTypes.EntityType.BUS_ROUTE;

			} else if(parameters.optString("12", null) != null) {
				this.filter = parameters.optString("12").trim();
				contentType = EntityTypes.EntityType.DAILY_MENU;
			} else if(parameters.optString("13", null) != null) {
				this.filter = parameters.optString("13").trim();
				contentType = EntityTypes.EntityType.ARTICLE;
			} else if(parameters.optString("14", null) != null) {
				this.filter = parameters.optString("14").trim();
				contentType = EntityTypes.EntityType.USER;
			} else if(parameters.optString("15", null) != null) {
				this.filter = parameters.optString("15").trim();
				contentType = EntityTypes.EntityType.WEBPAGE;

			}
			// When no numbered key matched, the type falls back to HOME and name stays unset; a
			// match instead takes "message" as the name, which is "" when absent.
			if(contentType == null) {
				contentType = EntityTypes.EntityType.HOME;
			}
			else {
				this.name = parameters.optString("message");
			}
		}
	}
}
/**
 * Unlike the JSON form, a null map leaves contentType null rather than HOME. Keys 1–3 and 5–17 are
 * tried in order; the first non-null value is trimmed into filter and selects the type.
 */
public ContentTarget(Map<String,String> parameters) {
	if (parameters == null) {
		return;
	}
	if (parameters.get("1") != null) {

		this.filter = parameters.get("1").trim();
		contentType = EntityTypes.EntityType.PLACE;

	} else if (parameters.get("2") != null) {

		this.filter = parameters.get("2").trim();
		contentType = EntityTypes.EntityType.EVENT_GROUP;

	} else if (parameters.get("3") != null) {

		this.filter = parameters.get("3").trim();
		contentType = EntityTypes.EntityType.OFFER;

	} else if (parameters.get("5") != null) {

		this.filter = parameters.get("5").trim();
		contentType = EntityTypes.EntityType.PLACE_GROUP;

	} else if (parameters.get("6") != null) {

		this.filter = parameters.get("6").trim();
		contentType = EntityTypes.EntityType.BOARD;

	} else if (parameters.get("7") != null) {

		this.filter = parameters.get("7").trim();
		contentType = EntityTypes.EntityType.PAGE_DESTINATION;

	} else if (parameters.get("8") != null) {

		this.filter = parameters.get("8").trim();
		contentType = EntityTypes.EntityType.BRAND;

	} else if (parameters.get("9") != null) {

		this.filter = parameters.get("9").trim();
		contentType = EntityTypes.EntityType.TOUR_ROUTE;

	} else if (parameters.get("10") != null) {

		this.filter = parameters.get("10").trim();
		contentType = EntityTypes.EntityType.WEBCAM;

	} else if (parameters.get("11") != null) {

		this.filter = parameters.get("11").trim();
		contentType = EntityTypes.EntityType.BUS_ROUTE;

	} else if (parameters.get("12") != null) {

		this.filter = parameters.get("12").trim();
		contentType = EntityTypes.EntityType.DAILY_MENU;

	} else if (parameters.get("13") != null) {

		this.filter = parameters.get("13").trim();
		contentType = EntityTypes.EntityType.ARTICLE;

	} else if (parameters.get("14") != null) {

		this.filter = parameters.get("14").trim();
		contentType = EntityTypes.EntityType.USER;

	} else if (parameters.get("15") != null) {

		this.filter = parameters.get("15").trim();
		contentType = EntityTypes.EntityType.WEBPAGE;

	} 
	else if (parameters.get("16") != null) {

		this.filter = parameters.get("16").trim();
		contentType = EntityTypes.EntityType.PAGE_GROUP_DESTINATION_CATEGORY;

	} 
	else if (parameters.get("17") != null) {

		this.filter = parameters.get("17").trim();
		contentType = EntityTypes.EntityType.INCIDENT;

	} 
	if (contentType == null) {
		contentType = EntityTypes.EntityType.HOME;
	} else {
		// Map.get returns null for a missing key, so name can be null here.
		this.name = parameters.get("message");
		// Notification details are read only after a numbered key matched. A non-blank "dnid" wins
		// and marks a USER origin; otherwise a non-blank "nid" marks DEVICE. The id is kept
		// untrimmed, e.g. {"1":"7","nid":"ab"} gives PLACE, filter "7", DEVICE, id "ab".
		String tk = parameters.get("dnid");
		if(tk!=null && !tk.trim().isEmpty()){
			this.notificationType = Notification.NotificationOrigin.USER;
			this.id = tk;
		
		} else {
			tk = parameters.get("nid");
			if(tk!=null && !tk.trim().isEmpty()){
				this.notificationType = Notification.NotificationOrigin.DEVICE;
				this.id= tk;
			}
		
		}		
	}
}

/**
 * Only a HashMap-typed argument reaches this constructor. "controller" names the type, "$og_title"
 * the name and "objectID" the filter, untrimmed and with no HOME fallback; a missing title or
 * objectID leaves that field null.
 */
public ContentTarget(HashMap<String, String> parameters) {
	
	if (parameters == null) {
		return;
	}
	this.contentType = EntityTypes.fromApiName(parameters.get("controller"));
	this.name = parameters.get("$og_title");
	this.filter = parameters.get("objectID");
}

}
