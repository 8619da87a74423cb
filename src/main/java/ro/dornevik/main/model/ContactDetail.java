package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Represents a model object used to display contact details.
 * The contact detail contains a label, a value and a type.
 */
public class ContactDetail implements Serializable {
	private static final long serialVersionUID = -8753600603015783282L;

	public enum ContactType {
		PHONE, WEBSITE_URL, FACEBOOK_URL, CONTACT_EMAIL
	}

	private ContactType type;
	private String label;
	private String value;

	/**
	 * Create a contact detail. Basically read the required data and prepare
	 * the model for view. The type field is checked to decide if it's unsupported.
	 * In that case it's replaced with {@link ContactType#PHONE}.
	 */
	public ContactDetail(JSONObject contactJson) {
		label = contactJson.optString("label");
		value = contactJson.optString("value");
		String type = contactJson.optString("type");
		// optString never returns null, so the switch on the type string cannot fail. A missing
		// type reads as an empty string and falls to PHONE.
		switch(type) {
		case "contact_email":
			this.type = ContactType.CONTACT_EMAIL;
			break;
		case "website_url":
			this.type = ContactType.WEBSITE_URL;
			break;
		case "facebook_url":
			this.type = ContactType.FACEBOOK_URL;
			break;
		default:
			this.type = ContactType.PHONE;
			break;
		}
	}
	
	/**
	 * Return the type of the contact detail.
	 */
	public ContactType getType() {
		return type;
	}

	/**
	 * Return the processed label. In case the type is a url and starts with prefix http:// or https://
	 * it will be removed. Else return just the label as it is.
	 * @return the processed clean label associated with this contact details.
	 */
	public String getDisplayLabel() {
		String label = this.label;
		if(type == ContactType.WEBSITE_URL || type == ContactType.FACEBOOK_URL) {
			if(label.startsWith("http://")) {
				label = label.substring(7);
			}
			else if(label.startsWith("https://")) {
				label = label.substring(8);
			}
		}
		
		return label;
	}
	
	/**
	 * Return the value as it is.
	 * @return the value associated with this contact details.
	 */
	public String getValue() {
		return value;
	}
}
