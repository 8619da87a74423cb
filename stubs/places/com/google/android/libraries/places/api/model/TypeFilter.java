package com.google.android.libraries.places.api.model;

/** Stand-in for the Places SDK's TypeFilter: the kinds of place a search returns. */
public enum TypeFilter {
    ADDRESS
}
