/*
 * Handles the reply to one reverse-geocode request, holding the fragment and coordinates so
 * retries can reuse them. A reply becomes an address posted to the main thread; an error reply or
 * failure posts a runnable that shows the matching retry dialog.
 */
package ro.dornevik.main.controllers.incidents;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.network.ApiRequest;

class ReverseGeocodeCallback implements ApiRequest.ResponseListener {
    final IncidentReportFragment fragment;
    final LatLng location;

    ReverseGeocodeCallback(IncidentReportFragment fragment, LatLng location) {
        this.fragment = fragment;
        this.location = location;
    }

    @Override
    public void onResponse(JSONObject jsonObject, boolean b) {
        JSONArray results = jsonObject.optJSONArray("results");
        String address = null;
        if (results != null && results.length() > 0) {
            JSONObject first = results.optJSONObject(0);
            // Only the first result counts; optString gives an empty string for a missing field,
            // so the check below falls back to the current city's name.
            address = first.optString("formatted_address");
        }
        if (address == null || address.isEmpty()) {
            address = EVAppController.getInstance().getAppSettings().getCurrentCity().getName();
        }
        new Handler(Looper.getMainLooper()).post(new AddressUpdater(this, address));
    }

    @Override
    public void onError(String s) {
        new Handler(Looper.getMainLooper()).post(new NotFoundRetry(this));
    }

    @Override
    public void onFailure() {
        new Handler(Looper.getMainLooper()).post(new NoInternetRetry(this));
    }
}
