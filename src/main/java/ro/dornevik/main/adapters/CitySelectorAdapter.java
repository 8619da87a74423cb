/*
 * Builds the flat row list for the city selector from country data and a search query, and hands
 * it to the superclass both at construction and in update. With no query, a CLOSEST header is
 * followed by the first city of each nearby country. If the full country list is given, an ALL
 * header then comes before each matching country as a group row, with its matching cities as
 * indented rows below it. Every update rebuilds the whole list from scratch.
 */
package ro.dornevik.main.adapters;

import java.util.ArrayList;
import java.util.List;

import ro.dornevik.main.location.CountryItem;
import ro.dornevik.main.location.LocatableItem;

public class CitySelectorAdapter extends g.a.a.b<g.a.a.g.a> {

    /**
     * Receives the country or city whose row was tapped.
     */
    public interface CitySelectionListener {
        void onCitySelected(LocatableItem selectedLocation);
    }

    public CitySelectorAdapter(CitySelectionListener listener, ArrayList<CountryItem> countries,
            ArrayList<CountryItem> closestCountries, String searchQuery) {
        super(buildItems(countries, closestCountries, listener, searchQuery));
        c(false);
    }

    public static List<g.a.a.g.a> buildItems(ArrayList<CountryItem> countries,
            ArrayList<CountryItem> closestCountries,
            CitySelectionListener listener, String searchQuery) {
        List<g.a.a.g.a> items = new ArrayList<>();
        // Closest-location rows appear only when the query is null or empty; any typed text hides
        // that whole section.
        boolean addLocationBasedItems = searchQuery == null || searchQuery.isEmpty();

        if (addLocationBasedItems && !closestCountries.isEmpty()) {
            items.add(new CityHeaderItem(CityHeaderItem.HeaderType.CLOSEST, searchQuery));
            for (CountryItem country : closestCountries) {
                // add the first city of each country
                ro.dornevik.main.location.CityItem closestCity = country.getCities().get(0);
                if (closestCity != null) {
                    items.add(new CityItem(false, closestCity, listener, searchQuery, false));
                }
            }
        }

        // A null country list gives no ALL header, while an empty one gives the header with no
        // rows under it. Cities are checked only inside a country that matches, so a city under a
        // non-matching country is never listed.
        if (countries != null) {
            items.add(new CityHeaderItem(CityHeaderItem.HeaderType.ALL, searchQuery));
            for (CountryItem country : countries) {
                if (country.matchesQuery(searchQuery)) {
                    items.add(new CityItem(true, country, listener, searchQuery, false));
                    for (ro.dornevik.main.location.CityItem city : country.getCities()) {
                        if (city.matchesQuery(searchQuery)) {
                            items.add(new CityItem(false, city, listener, searchQuery, true));
                        }
                    }
                }
            }
        }

        return items;
    }

    public void update(CitySelectionListener listener, ArrayList<CountryItem> countries,
            ArrayList<CountryItem> closestCountries, String searchQuery) {
        a(buildItems(countries, closestCountries, listener, searchQuery));
    }

}
