package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

/** Stand-in for the Places SDK's AutocompletePrediction: a place found for a query, by id and full text. */
public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;

    public AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(fullText);
    }
}
