package com.google.android.libraries.places.api.model;

/** Stand-in for the Places SDK's LocationRestriction: the area a search is limited to. */
public interface LocationRestriction {
}
