/*
 * Stand-in for Google Play services' Plus: the person and account name are those of the
 * GoogleApiClient's connected device account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_PROFILE = "profile";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    public static final class People {
        /** Null when the client is not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person(client.getAccount().name) : null;
        }

        /** A device account has no circles: the result carries no people. */
        public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
            return new PendingResult() {
                @Override
                public void setResultCallback(ResultCallback callback) {
                    // The callback runs at once inside setResultCallback, whereas the library
                    // calls it later, and the Result is not a LoadPeopleResult.
                    callback.onResult(new Result() {
                    });
                }
            };
        }
    }

    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }
    }
}
