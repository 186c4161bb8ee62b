// Stand-in for Google Play services base (com.google.android.gms.common.api): GoogleApiClient, the
// connection to the sign-in service. No such service runs here: connect() never reaches a connected
// state, and the client only remembers the APIs and scopes it was built with.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<String> apis;
    private final List<String> scopes;
    private boolean connecting;

    private GoogleApiClient(Builder builder) {
        apis = new ArrayList<String>(builder.apis);
        scopes = new ArrayList<String>(builder.scopes);
    }

    public void connect() {
        connecting = true;
    }

    public void disconnect() {
        connecting = false;
    }

    public static final class Builder {
        private final Context context;
        private final List<String> apis = new ArrayList<String>();
        private final List<String> scopes = new ArrayList<String>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
