/*
 * Stand-in for Google Play services' GoogleAuthUtil: the token is the one AccountManager holds
 * for the account and scope.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** Blocks: call it off the main thread. */
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        String token;
        try {
            token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
        } catch (android.accounts.OperationCanceledException | android.accounts.AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
        // Where the user must act, this throws a plain GoogleAuthException, not the library's
        // UserRecoverableAuthException.
        if (token == null) {
            throw new GoogleAuthException("No token for " + account.name + " and " + scope);
        }
        return token;
    }
}
