package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places SDK's AutocompleteActivity: the place search screen that answers
 * Autocomplete's intent, built in code. As the user types in its search field, the predictions of
 * the stand-in's PlacesClient fill the list; a tap fetches that place with the fields the intent
 * asks for and finishes with RESULT_OK and the extras Autocomplete.getPlaceFromIntent reads. A
 * failed fetch finishes with RESULT_ERROR and its status; back finishes with RESULT_CANCELED.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    private final List<AutocompletePrediction> predictions = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private PlacesClient client;
    private EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = Places.createClient(this);
        search = new EditText(this);
        search.setHint("Search");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> fetch(predictions.get(position).getPlaceId()));
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(search);
        screen.addView(list);
        setContentView(screen);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                predict(text.toString());
            }
        });
    }

    /** Lists the predictions for the text, when it is still the one typed. */
    private void predict(String query) {
        client.findAutocompletePredictions(FindAutocompletePredictionsRequest.builder().setQuery(query).build())
                .addOnSuccessListener(response -> {
                    if (query.equals(search.getText().toString())) {
                        predictions.clear();
                        predictions.addAll(response.getAutocompletePredictions());
                        adapter.clear();
                        for (AutocompletePrediction prediction : predictions) {
                            adapter.add(prediction.getFullText(null).toString());
                        }
                    }
                });
    }

    /** Fetches the place with the fields asked for and finishes with it, or with the failure. */
    private void fetch(String placeId) {
        List<Place.Field> fields = new ArrayList<>();
        for (String name : getIntent().getStringArrayListExtra("fields")) {
            fields.add(Place.Field.valueOf(name));
        }
        client.fetchPlace(FetchPlaceRequest.builder(placeId, fields).build())
                .addOnSuccessListener(response -> {
                    Place place = response.getPlace();
                    Intent data = new Intent().putExtra("place_name", place.getName()).putExtra("place_address", place.getAddress());
                    if (place.getLatLng() != null) {
                        data.putExtra("place_lat", place.getLatLng().latitude).putExtra("place_lng", place.getLatLng().longitude);
                    }
                    setResult(RESULT_OK, data);
                    finish();
                })
                .addOnFailureListener(e -> {
                    setResult(RESULT_ERROR, new Intent().putExtra("status_code", ((ApiException) e).getStatusCode())
                            .putExtra("status_message", e.getMessage()));
                    finish();
                });
    }
}
