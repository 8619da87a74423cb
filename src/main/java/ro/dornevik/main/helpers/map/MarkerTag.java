package ro.dornevik.main.helpers.map;

/**
 * The tag a map marker carries (Marker.setTag), used as the key of the info window's venue
 * lookup. Tags compare by identity, so each marker's tag finds only its own venue.
 */
public class MarkerTag {
}
