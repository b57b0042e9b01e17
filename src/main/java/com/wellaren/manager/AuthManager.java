package com.wellaren.manager;

import android.content.Context;
import android.content.Intent;

import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.common.auth.AuthService;

/**
 * The app's sign-in: the backend, the token it gave, and the way to the sign-in screen.
 */
public final class AuthManager {
    public String authToken;
    public final AuthService authService;
    private final Context context;

    public AuthManager(Context context, AuthService authService) {
        this.context = context;
        this.authService = authService;
    }

    public void startLogin() {
        context.startActivity(new Intent(context, AuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
