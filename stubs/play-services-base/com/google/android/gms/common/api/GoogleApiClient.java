package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' GoogleApiClient. Keeps the APIs and options it was built with;
 * connecting is local and always succeeds: connect() makes it connecting, and on the main thread
 * connected, telling the connection callbacks. The failure listeners are never called.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Map<Api<?>, Object> apiOptions;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private int state = DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        apiOptions = new HashMap<>(builder.apiOptions);
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
    }

    /** The options this client was built with for the API, or null. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apiOptions.get(api);
    }

    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state == CONNECTING) {
                    state = CONNECTED;
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                }
            }
        });
    }

    public void disconnect() {
        state = DISCONNECTED;
    }

    /**
     * There is no isConnected() here, unlike Play services' client.
     */
    public boolean isConnecting() {
        return state == CONNECTING;
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apiOptions = new HashMap<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        /**
         * The context is ignored, as connecting here needs none.
         */
        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apiOptions.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * The listener is dropped here; Play services calls it when connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
