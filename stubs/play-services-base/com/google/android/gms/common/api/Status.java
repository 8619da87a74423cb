package com.google.android.gms.common.api;

/** Stand-in for Play services' Status: a status code (0 is success) and its message. */
public final class Status {
    public static final int SUCCESS = 0;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
