/*
 * Models one left-menu entry, built from a JSON object or restored from a Parcel, with optional
 * child items that are parcelled recursively. The JSON constructor turns absent or "null" values
 * of "filter" and "filters" into null, and takes the content type either from "type" or, for
 * menu-item filters, from the filter itself. The content type is kept as the raw API name and
 * converted through EntityTypes.fromApiName on each getContentType call, which isLogout and
 * isSameItem rely on.
 */
package ro.dornevik.main.models.left_menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.EntityTypes.EntityType;

public class EVLeftMenuItem implements Parcelable
{
	private String name;
	private String image;
	private String imageSelected;
	private String filter;
	private String filters;
	private Boolean isSection = false;
	private Boolean expandIfLoggedIn = false;
	private Boolean isSelected = false;
	private Boolean isExpanded = false;
	private Boolean isMoreLess = false;
	private String contentType;
	/**
	 * Starts empty rather than null, and the Parcel constructor also recreates it, so callers can
	 * add or iterate children without a null check.
	 */
	private ArrayList<EVLeftMenuItem> children = new ArrayList<EVLeftMenuItem>();

	public static final Parcelable.Creator<EVLeftMenuItem> CREATOR = new Parcelable.Creator<EVLeftMenuItem>()
	{
		public EVLeftMenuItem createFromParcel(Parcel in_parcel)
		{
			return new EVLeftMenuItem(in_parcel);
		}

		public EVLeftMenuItem[] newArray(int size)
		{
			return new EVLeftMenuItem[size];
		}
	};

	/**
	 * Builds an entry with no name, type or filter whose only set flag is isMoreLess; every other
	 * flag stays false.
	 */
	public EVLeftMenuItem()
	{
		this.isMoreLess = true;
	}

	public EVLeftMenuItem(JSONObject object, Boolean isSection)
	{
		this.isSection = isSection;

		this.name = object.optString("name");
		this.image = object.optString("image");
		this.imageSelected = object.optString("image_selected");
		this.filter = object.optString("filter");

		// optString yields an empty string for a missing key and the text "null" for a JSON null,
		// so both cases end as null here; "NULL" matches too because the comparison ignores case.
		if (this.filter != null)
		{
			if (this.filter.compareToIgnoreCase("null") == 0 || this.filter.isEmpty())
			{
				this.filter = null;
			}
		}

		this.filters = object.optString("filters");

		if (this.filters != null)
		{
			if (this.filters.compareToIgnoreCase("null") == 0 || this.filters.isEmpty())
			{
				this.filters = null;
			}
		}

		// Only a HOME type sets expandIfLoggedIn, and it is checked on the raw "type" value,
		// before any swap below.
		if (EntityTypes.fromApiName(object.optString("type")) == EntityType.HOME)
			this.expandIfLoggedIn = true;

		// A filter naming a menu item type swaps places with the "type" value (minus its last character).
		if (this.filter != null && this.filter.startsWith("kEVMenuItem"))
		{
			this.contentType = this.filter;
			this.filter = object.optString("type");
			// Drops the final character of "type", so a type of "events" gives the filter "event".
			this.filter = this.filter.substring(0, this.filter.length() - 1);
		}
		else
		{
			this.contentType = object.optString("type");
		}
	}

	public void addChild(EVLeftMenuItem child)
	{
		children.add(child);
	}

	public void setSelected(Boolean val)
	{
		this.isSelected = val;
	}

	public Boolean getExpandIfLoggedIn()
	{
		return expandIfLoggedIn;
	}

	public String getFilter()
	{
		return filter;
	}

    public String getFilters() {
        return filters;
    }

    public String getImage()
	{
		return image;
	}

	public String getImageSelected()
	{
		return imageSelected;
	}

	public Boolean getExpanded()
	{
		return isExpanded;
	}

	public Boolean getMoreLess()
	{
		return isMoreLess;
	}

	public Boolean getSection()
	{
		return isSection;
	}

	public Boolean getSelected()
	{
		return isSelected;
	}

	public String getName()
	{
		return name;
	}

	public boolean isLogout()
	{
		return getContentType() == EntityType.LOGOUT;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel in_parcel, int arg1)
	{
		in_parcel.writeString(name);
		in_parcel.writeString(image);
		in_parcel.writeString(imageSelected);
		in_parcel.writeString(filter);
        in_parcel.writeString(filters);
		in_parcel.writeInt(isSection ? 1 : 0);
		in_parcel.writeInt(expandIfLoggedIn ? 1 : 0);
		in_parcel.writeInt(isSelected ? 1 : 0);
		in_parcel.writeInt(isExpanded ? 1 : 0);
		in_parcel.writeInt(isMoreLess ? 1 : 0);
		in_parcel.writeString(contentType);
		in_parcel.writeTypedList(children);
	}

	public EVLeftMenuItem(Parcel in_parcel)
	{
		this.name = in_parcel.readString();
		this.image = in_parcel.readString();
		this.imageSelected = in_parcel.readString();
		this.filter = in_parcel.readString();
        this.filters = in_parcel.readString();
		// Any value other than 1 reads back as false.
		this.isSection = in_parcel.readInt() == 1 ? true : false;
		this.expandIfLoggedIn = in_parcel.readInt() == 1 ? true : false;
		this.isSelected = in_parcel.readInt() == 1 ? true : false;
		this.isExpanded = in_parcel.readInt() == 1 ? true : false;
		this.isMoreLess = in_parcel.readInt() == 1 ? true : false;
		this.contentType = in_parcel.readString();
		this.children = new ArrayList<>();
		in_parcel.readTypedList(children, CREATOR);
	}

	public ArrayList<EVLeftMenuItem> getChildren()
	{
		return children;
	}

	public EntityType getContentType()
	{
		return EntityTypes.fromApiName(contentType);
	}

	public void setExpanded(Boolean val)
	{
		this.isExpanded = val;
	}

	public boolean isSameItem(Object obj)
	{
		boolean itemsEqual = false;
		if ((obj != null) && (obj instanceof EVLeftMenuItem))
		{
			EVLeftMenuItem leftMenuItem = (EVLeftMenuItem) obj;

			// Items match when content type, filter and filters all agree, each either null on
			// both sides or equal; name, images and flags are ignored. Content types are compared
			// with ==.
			if ((((leftMenuItem.getContentType() == null) && (this.getContentType() == null))
					|| ((leftMenuItem.getContentType() != null) && (leftMenuItem.getContentType() == this.getContentType())))
					&& (((leftMenuItem.getFilter() == null) && (this.getFilter() == null))
					|| ((leftMenuItem.getFilter() != null) && (leftMenuItem.getFilter().equals(this.getFilter()))))
                    && (((leftMenuItem.getFilters() == null) && (this.getFilters() == null))
                    || ((leftMenuItem.getFilters() != null) && (leftMenuItem.getFilters().equals(this.getFilters())))))
            {
                itemsEqual = true;
            }
		}

		return itemsEqual;
	}
}
