/*
 * Parses a country and its cities from JSON and supports search across both. The constructor
 * accepts either a wrapper holding a "country" key or the bare country object. It then collects
 * cities from a "cities" array of {"city": ...} wrappers and from a single "city" object. The
 * static parseCountries overloads unwrap a "countries" array of {"country": ...} nodes into a
 * list, returning an empty list when any level is missing.
 */
package ro.dornevik.main.location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.Venue;

public class CountryItem implements Serializable, LocatableItem {
    private static final long serialVersionUID = 1710753472920093847L;

    private String name;
    private String shortName;
    private int id;
    private Venue location;
    private ArrayList<CityItem> cities = new ArrayList<>();

    public CountryItem(JSONObject values) {
        // Unwraps {"country": {...}}, so both wrapped and bare country objects are read the same
        // way below.
        JSONObject mainValues = values.has("country") ? values.optJSONObject("country") : values;

        this.id = mainValues.optInt("id");
        this.name = mainValues.optString("name");
        // shortName must be assigned before the city loop, because each CityItem constructor calls
        // getShortName on this object to build its label.
        this.shortName = mainValues.optString("short_name");
        this.location = new Venue(mainValues.optJSONObject("location"));

        JSONArray citiesJSON = mainValues.optJSONArray("cities");

        if(citiesJSON != null) {
            for(int i = 0; i < citiesJSON.length(); i++) {
                // Entries that are not objects, or that lack a "city" object, are skipped
                // silently.
                JSONObject cityRoot = citiesJSON.optJSONObject(i);

                if(cityRoot != null) {
                    JSONObject cityMain = cityRoot.optJSONObject("city");

                    if(cityMain != null) {
                        this.cities.add(new CityItem(cityMain, this));
                    }
                }
            }
        }

        // A single "city" object is appended after the array's cities, so a country can end up
        // with cities from both sources.
        JSONObject singleCity = mainValues.optJSONObject("city");

        if(singleCity != null) {
            this.cities.add(new CityItem(singleCity, this));
        }
    }

    /**
     * Returns an empty list when values is null or has no "countries" array. Otherwise it
     * delegates to the array overload.
     */
    public static ArrayList<CountryItem> parseCountries(JSONObject values) {
        if(values == null) {
            return new ArrayList<>();
        }

        JSONArray countriesJSON = values.optJSONArray("countries");

        if(countriesJSON == null) {
            return new ArrayList<>();
        }

        return parseCountries(countriesJSON);
    }

    public ArrayList<CityItem> getCities() {
        return cities;
    }

    public String getShortName() {
        return shortName;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Venue getLocation() {
        return location;
    }

    public static ArrayList<CountryItem> parseCountries(JSONArray countriesJSON) {
        if(countriesJSON == null) {
            return new ArrayList<>();
        }

        ArrayList<CountryItem> countries = new ArrayList<>();

        // Nodes without a "country" object are dropped, so the result can be shorter than the
        // array.
        for(int i = 0; i < countriesJSON.length(); i++) {
            JSONObject countryNode = countriesJSON.optJSONObject(i);

            if(countryNode != null) {
                JSONObject countryJSON = countryNode.optJSONObject("country");
                if(countryJSON != null) {
                    countries.add(new CountryItem(countryJSON));
                }
            }
        }

        return countries;
    }

    public boolean matchesQuery(String query) {
        // Cities are checked first, so a query "cluj" returns true for the country holding "Cluj,
        // RO" even when the country's own name lacks it. Otherwise the method falls back to a
        // case-insensitive substring test on the country name.
        for(CityItem item : cities) {
            if(item.matchesQuery(query)) {
                return true;
            }
        }

        return getName().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    @Override
    public String getName() {
        return name;
    }
}
