/*
 * Holds an ordered list of left-menu items and passes it between Android components as a
 * Parcelable, writing the list with writeTypedList and rebuilding it through
 * EVLeftMenuItem.CREATOR. getVisibleItems filters the list on each call, hiding section items
 * unless asked and hiding logout items while the session manager reports no login. getHomeItem
 * searches that filtered view, and clearSelection resets the selection flag on items and their
 * direct children.
 */
package ro.dornevik.main.models.left_menu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.EntityTypes.EntityType;

public class EVLeftMenu implements Parcelable
{
	/**
	 * Insertion order is display order, and both constructors create the list, so it is not null
	 * after construction.
	 */
	private ArrayList<EVLeftMenuItem> items = null;

	public static final Parcelable.Creator<EVLeftMenu> CREATOR = new Parcelable.Creator<EVLeftMenu>()
	{
		public EVLeftMenu createFromParcel(Parcel in_parcel)
		{
			return new EVLeftMenu(in_parcel);
		}

		public EVLeftMenu[] newArray(int size)
		{
			return new EVLeftMenu[size];
		}
	};

	public EVLeftMenu()
	{
		items = new ArrayList<EVLeftMenuItem>();
	}

	public void addItem(EVLeftMenuItem item)
	{
		items.add(item);
	}

	public EVLeftMenuItem getHomeItem()
	{
		// Filtering with sections excluded means a section item typed HOME, or a logout item while
		// logged out, is never returned; the first HOME match wins, and null comes back if there
		// is none.
		ArrayList<EVLeftMenuItem> items = getVisibleItems(false);
		for (EVLeftMenuItem item : items)
		{
			if (item != null)
			{
				EntityType type = item.getContentType();
				if (type == EntityType.HOME)
				{
					return item;
				}
			}
		}

		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel in_parcel, int arg1)
	{
		in_parcel.writeTypedList(items);
	}

	// Sections are only listed on request; the logout item only while the session is logged in.
	public ArrayList<EVLeftMenuItem> getVisibleItems(boolean includeSections)
	{
		ArrayList<EVLeftMenuItem> list = new ArrayList<>();
		for (EVLeftMenuItem item : items)
		{
			if (item.getSection())
			{
				if (includeSections)
				{
					list.add(item);
				}
			}
			else if (item.isLogout())
			{
				if(EVAppController.getInstance().getSessionManager().isLoggedIn()){
					list.add(item);
				}
			}
			else
			{
				list.add(item);
			}
		}
		return list;
	}

	public EVLeftMenu(Parcel in_parcel)
	{
		items = new ArrayList<>();
		in_parcel.readTypedList(items, EVLeftMenuItem.CREATOR);
	}

	public void clearSelection()
	{
		for (EVLeftMenuItem item : items)
		{
			item.setSelected(false);

			// Only one level of children is cleared; grandchildren keep their flag.
			if(item.getChildren()!=null){
				for (EVLeftMenuItem child : item.getChildren())
				{
					child.setSelected(false);
				}
			}
		}
	}
}
