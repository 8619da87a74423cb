/*
 * A common view of a place with a name, a numeric id and a Venue, shared by CountryItem and
 * CityItem.
 */
package ro.dornevik.main.location;

import ro.dornevik.main.model.Venue;

public interface LocatableItem {
    String getName();

    int getId();

    Venue getLocation();
}
