/*
 * Wraps one location row of the city selector: either a country shown as a group or a single city.
 * It keeps the click listener, the search query and the group and indent flags, and passes them
 * unchanged to CityItemViewHolder.bind, whose layout and holder it also supplies.
 */
package ro.dornevik.main.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import ro.dornevik.main.location.LocatableItem;

class CityItem extends g.a.a.g.a<CityItemViewHolder> {

  private LocatableItem location;
  private CitySelectorAdapter.CitySelectionListener listener;
  private String query;
  private boolean isGroup;
  private boolean isIndented;

  CityItem(boolean isGroup, LocatableItem country, CitySelectorAdapter.CitySelectionListener listener, String query, boolean indented) {
    this.location = country;
    this.listener = listener;
    this.query = query;
    this.isGroup = isGroup;
    this.isIndented = indented;
  }

  @Override
  public int b() {
    return CityItemViewHolder.getLayoutRes();
  }

  @Override
  public CityItemViewHolder a(g.a.a.b adapter, LayoutInflater inflater, ViewGroup parent) {
    return new CityItemViewHolder(inflater, parent, adapter);
  }

  @Override
  public void a(g.a.a.b adapter, CityItemViewHolder holder, int position, List payloads) {
    holder.bind(isGroup, location, query, listener, isIndented);
  }

  @Override
  public boolean equals(Object o) {
    // Identity rests only on the wrapped location, so two items for the same location are equal
    // even when their flags, listener or query differ.
    return o instanceof CityItem && location.equals(((CityItem) o).location);
  }

  @Override
  public int hashCode() {
    return location.hashCode();
  }
}
