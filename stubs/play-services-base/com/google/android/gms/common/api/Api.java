package com.google.android.gms.common.api;

/** Stand-in for Play services' Api: names an API a client is built with, and its option type. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
