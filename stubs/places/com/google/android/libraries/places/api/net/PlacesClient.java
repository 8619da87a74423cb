package com.google.android.libraries.places.api.net;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.Collections;

/**
 * Stand-in for the Places SDK's PlacesClient. It holds no place data: a search finds no
 * predictions, and fetching a place fails with an ApiException (no id was ever handed out). The
 * task's listeners are called on the main thread.
 */
public class PlacesClient {
    /** Status code of a place id this client does not know. */
    private static final int NOT_FOUND = 9012;

    public PlacesClient(Context context) {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        Task<FindAutocompletePredictionsResponse> task = new Task<>();
        task.setResult(new FindAutocompletePredictionsResponse(Collections.<AutocompletePrediction>emptyList()));
        return task;
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        Task<FetchPlaceResponse> task = new Task<>();
        task.setException(new ApiException(new Status(NOT_FOUND, "Unknown place id " + request.placeId)));
        return task;
    }
}
