package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places SDK's Autocomplete widget. The intent built here is the request for a
 * place search screen (action ACTION_AUTOCOMPLETE; extras "mode", "fields" and "type_filter", by
 * name). AutocompleteActivity answers it: it returns, with RESULT_OK, data with the chosen place in the extras
 * "place_name", "place_address", "place_lat" and "place_lng" (doubles), each optional, or with
 * AutocompleteActivity.RESULT_ERROR the extras "status_code" (int) and "status_message".
 */
public final class Autocomplete {
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.widget.AUTOCOMPLETE";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent data) {
        LatLng latLng = null;
        if (data.hasExtra("place_lat") && data.hasExtra("place_lng")) {
            latLng = new LatLng(data.getDoubleExtra("place_lat", 0), data.getDoubleExtra("place_lng", 0));
        }
        return new Place(data.getStringExtra("place_name"), data.getStringExtra("place_address"), latLng);
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(data.getIntExtra("status_code", AutocompleteActivity.RESULT_ERROR), data.getStringExtra("status_message"));
    }

    public static final class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private TypeFilter typeFilter;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Intent build(Context context) {
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) {
                fieldNames.add(field.name());
            }
            Intent intent = new Intent(ACTION_AUTOCOMPLETE);
            intent.putExtra("mode", mode.name());
            intent.putStringArrayListExtra("fields", fieldNames);
            if (typeFilter != null) {
                intent.putExtra("type_filter", typeFilter.name());
            }
            return intent;
        }
    }
}
