/*
 * Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt here): it
 * connects to the device's own "com.google" account through AccountManager, and when there is
 * none it fails with a resolution that opens the system's add-account screen.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /** The device's account serves every api. */
        public Builder addApi(String api) {
            return this;
        }

        /** The device's account serves every scope. */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    /** The connected account; null while not connected. */
    Account account;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    /**
     * Callbacks run before connect returns, whereas the library connects asynchronously and calls
     * back later; onConnected always gets a null hint, and a failure's only resolution is the
     * add-account screen.
     */
    public void connect() {
        Account[] accounts = AccountManager.get(builder.context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            account = accounts[0];
            builder.callbacks.onConnected(null);
        } else {
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                    .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
            builder.failedListener.onConnectionFailed(new ConnectionResult(
                    PendingIntent.getActivity(builder.context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE)));
        }
    }

    public void reconnect() {
        account = null;
        connect();
    }

    public void disconnect() {
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    /** The connected account, for Plus. */
    public Account getAccount() {
        return account;
    }
}
