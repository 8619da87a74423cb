/*
 * Drives a side menu list with a location row first, one row for each item from
 * getVisibleItems(false), and a version row last. The item that isSameItem matches against
 * selectedItem is highlighted, and taps are passed on to LeftMenuListener. setSelectedItem only
 * stores the new item, so rows change only when they are next bound.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.models.left_menu.EVLeftMenu;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;

public class LeftMenuRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Receives taps on menu rows and on the location row.
   */
  public interface LeftMenuListener {

    void onItemClick(EVLeftMenuItem item);

    void onLocationClick();
  }

  private EVLeftMenu menu;
  private LeftMenuListener listener;
  private Context context;
  private EVLeftMenuItem selectedItem;

  public LeftMenuRecyclerAdapter(Context context, EVLeftMenu menu, EVLeftMenuItem selectedItem, LeftMenuListener listener) {
    this.menu = menu;
    this.selectedItem = selectedItem;
    this.listener = listener;
    this.context = context;
  }

  public void setSelectedItem(EVLeftMenuItem selectedItem) {
    this.selectedItem = selectedItem;
  }

  /**
   * For example, 3 visible items give 5 rows: 0 is the location row, 1 to 3 are items and 4 is the
   * version row.
   */
  @Override
  public int getItemCount() {
    // Location and Version view holders. Footer and header.
    return menu.getVisibleItems(false).size() + 2;
  }

  @Override
  public int getItemViewType(int position) {
    // The values 0, 1 and 2 must match the viewType cases in onCreateViewHolder.
    if (position == getItemCount() - 1) {
      return 2;
    } else if (position == 0) {
      return 0;
    } else return 1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof LocationViewHolder) {
      LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
      // The location is read from app settings at bind time, so a rebind shows the current
      // selection.
      locationViewHolder.bind(EVAppController.getInstance().getAppSettings().getSelectedLocationTag(), listener);
    } else if (holder instanceof MenuItemViewHolder) {
      MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
      // Subtract one to skip the location row at position 0. The version row matches neither
      // branch and keeps the text it got when created.
      EVLeftMenuItem menuItem = menu.getVisibleItems(false).get(position - 1);
      boolean isSelected = menuItem.isSameItem(selectedItem);
      menuItemViewHolder.bind(menuItem, isSelected, listener);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(context);
    if (viewType == 0) {
      return new LocationViewHolder(inflater, parent);
    } else if (viewType == 1) {
      return new MenuItemViewHolder(inflater, parent);
    } else {
      return new VersionViewHolder(inflater, parent);
    }
  }
}
