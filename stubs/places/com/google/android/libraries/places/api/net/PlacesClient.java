package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Places SDK's PlacesClient. Searches hand on to the platform Geocoder (limited to
 * the request's rectangular bounds, when it has them): each address found is a prediction whose
 * full text is the address lines, and whose place id this client remembers for fetchPlace. The
 * lookup runs when the call is made; the task's listeners are called on the main thread. A
 * Geocoder failure, or an id this client did not hand out, fails the task with an ApiException.
 */
public class PlacesClient {
    private static final int MAX_RESULTS = 5;
    /** Status codes of the failures. */
    private static final int NETWORK_ERROR = 7;
    private static final int NOT_FOUND = 9012;

    private final Context context;
    private final Map<String, Address> addresses = new ConcurrentHashMap<>();

    public PlacesClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        Task<FindAutocompletePredictionsResponse> task = new Task<>();
        try {
            Geocoder geocoder = new Geocoder(context);
            List<Address> found;
            if (request.locationRestriction instanceof RectangularBounds) {
                RectangularBounds bounds = (RectangularBounds) request.locationRestriction;
                found = geocoder.getFromLocationName(request.query, MAX_RESULTS,
                        bounds.getSouthwest().latitude, bounds.getSouthwest().longitude,
                        bounds.getNortheast().latitude, bounds.getNortheast().longitude);
            } else {
                found = geocoder.getFromLocationName(request.query, MAX_RESULTS);
            }
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (found != null) {
                for (Address address : found) {
                    String fullText = fullText(address);
                    String placeId = Integer.toHexString((fullText + "@" + address.getLatitude() + "," + address.getLongitude()).hashCode());
                    addresses.put(placeId, address);
                    predictions.add(new AutocompletePrediction(placeId, fullText, request.query));
                }
            }
            task.setResult(new FindAutocompletePredictionsResponse(predictions));
        } catch (IOException | IllegalArgumentException e) {
            task.setException(new ApiException(new Status(NETWORK_ERROR, e.getMessage())));
        }
        return task;
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        Task<FetchPlaceResponse> task = new Task<>();
        Address address = addresses.get(request.placeId);
        if (address == null) {
            task.setException(new ApiException(new Status(NOT_FOUND, "Unknown place id " + request.placeId)));
            return task;
        }
        List<Place.Field> fields = request.placeFields;
        String name = address.getFeatureName() != null ? address.getFeatureName() : fullText(address);
        task.setResult(new FetchPlaceResponse(new Place(
                fields.contains(Place.Field.NAME) ? name : null,
                fields.contains(Place.Field.ADDRESS) ? fullText(address) : null,
                fields.contains(Place.Field.LAT_LNG) && address.hasLatitude() && address.hasLongitude()
                        ? new LatLng(address.getLatitude(), address.getLongitude()) : null)));
        return task;
    }

    private static String fullText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
