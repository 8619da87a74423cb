package com.google.android.libraries.places.api.net;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for the Places SDK's PlacesClient. It asks the geocoding service at the maps setting
 * (system property ro.dornevik.maps.url, as the app's reverse geocoding does): a search predicts,
 * by place id, the known addresses that contain the typed text, and fetching a place gives its
 * address and coordinates (an unknown id fails with an ApiException). Each call runs on a thread
 * of its own; the task's listeners are called on the main thread.
 */
public class PlacesClient {
    /** Status code of a place id this client does not know. */
    private static final int NOT_FOUND = 9012;
    /** Status code of a call that did not reach the service. */
    private static final int NETWORK_ERROR = 7;

    public PlacesClient(Context context) {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return geocode("address", request.query, results -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                predictions.add(new AutocompletePrediction(result.getString("place_id"), result.getString("formatted_address")));
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return geocode("place_id", request.placeId, results -> {
            if (results.length() == 0) {
                throw new ApiException(new Status(NOT_FOUND, "Unknown place id " + request.placeId));
            }
            String address = results.getJSONObject(0).getString("formatted_address");
            JSONObject at = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
            return new FetchPlaceResponse(new Place(request.placeFields.contains(Place.Field.NAME) ? address : null,
                    request.placeFields.contains(Place.Field.ADDRESS) ? address : null,
                    request.placeFields.contains(Place.Field.LAT_LNG) ? new LatLng(at.getDouble("lat"), at.getDouble("lng")) : null));
        });
    }

    /** What a call makes of the service's results. */
    private interface Answer<T> {
        T of(JSONArray results) throws Exception;
    }

    /** Looks the parameter up at the geocoding service and completes the task with the answer. */
    private static <T> Task<T> geocode(String parameter, String value, Answer<T> answer) {
        Task<T> task = new Task<>();
        new Thread(() -> {
            String url = System.getProperty("ro.dornevik.maps.url", "https://maps.googleapis.com") + "/maps/api/geocode/json?";
            try (InputStream in = new URL(url + parameter + "=" + URLEncoder.encode(value, "UTF-8")).openStream()) {
                task.setResult(answer.of(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("results")));
            } catch (Exception e) {
                task.setException(e instanceof ApiException ? e : new ApiException(new Status(NETWORK_ERROR, e.toString())));
            }
        }).start();
        return task;
    }
}
