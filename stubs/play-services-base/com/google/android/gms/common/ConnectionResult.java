package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult. The client stand-in's connection cannot fail, so
 * none is ever made; the type is here for the failure listeners' signature.
 */
public final class ConnectionResult {
    private ConnectionResult() {
    }
}
