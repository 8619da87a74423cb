/*
 * Parses one listing entry from JSON into a Serializable value object, reading different keys
 * depending on the type string passed in. Entries of type "event" or "place" carry their own uid,
 * category and labelled category, and events also read a parent id. Any other type takes its uid
 * and category from the related place fields.
 */
package ro.dornevik.main.models.left_menu;

import java.io.Serializable;

import org.json.JSONObject;

import ro.dornevik.main.model.ContentField;

public class EventPlaceItem implements Serializable
{
	private static final long serialVersionUID = 6466172336649815503L;
	private int id;
	private int sectionId;
	private String type;
	private String name;
	private String category;
	private String uid;
	private String firstName;
	private String lastName;
	private String contentType;
	private String imageUrl;
	private String parentId = null;
	private ContentField action;
	private String formattedCategory;

	public EventPlaceItem(JSONObject object, String type, int sectionId)
	{
		this.sectionId = sectionId;
		this.type = type;
		id = object.optInt("id");
		firstName = object.optString("first_name");
		lastName = object.optString("last_name");
		name = object.optString("name");
		contentType = object.optString("content_type");

		if (name != null)
		{
			name = name.trim();
		}

		imageUrl = object.optString("image_url");

		if (type.compareToIgnoreCase("event") == 0 || type.compareToIgnoreCase("place") == 0)
		{
			uid = object.optString("uid");
			category = object.optString("category");
			if(type.compareToIgnoreCase("event") == 0){
				parentId = object.optString("parent_id");
				formattedCategory = object.optString("event_type_name_label");
			}
			else{
				formattedCategory = object.optString("category_labels");
			}

			// A group entry uses its own uid as its parent id, overriding any "parent_id" read for
			// an event.
			if (object.optBoolean("is_group"))
			{
				parentId = uid;
			}

			if (parentId != null)
			{
				// Empty or "null" parent ids, including the "null" text optString gives for a JSON
				// null, end as null, so a null parentId alone means no parent.
				if (parentId.isEmpty() || parentId.compareToIgnoreCase("null") == 0)
					parentId = null;
			}
		}
		else
		{
			// For other types the place fields stand in: uid is the place id, and the category,
			// shown as is, is the place name.
			uid = object.optString("place_id");
			category = object.optString("place_name");
			formattedCategory = category;
		}

		// action stays null when the JSON has no "action" object; the trimmed name is passed along
		// with it.
		JSONObject actionObject = object.optJSONObject("action");
		if(actionObject !=null){
			action = new ContentField(name, actionObject);
		}
	}

	public ContentField getAction()
	{
		return action;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getFormattedCategory()
	{
		return formattedCategory;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getName()
	{
		return name;
	}

	public int getSectionId()
	{
		return sectionId;
	}

	public String getType()
	{
		return type;
	}

	public String getUid()
	{
		return uid;
	}
}
