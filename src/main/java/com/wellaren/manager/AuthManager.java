/*
 * Holds the backend service and the token of the last successful login, which AuthActivity writes.
 * startLogin opens AuthActivity through the application context.
 */
package com.wellaren.manager;

import android.content.Intent;

import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.common.auth.AuthService;
import com.wellaren.context.ApplicationContext;

/**
 * The app's sign-in: the backend, the token it gave, and the way to the sign-in screen.
 */
public final class AuthManager {
    /**
     * Null until a login succeeds; nothing here clears it.
     */
    public String authToken;
    public final AuthService authService;
    /** Its startActivity gives the sign-in screen a task of its own. */
    private final ApplicationContext context;

    public AuthManager(ApplicationContext context, AuthService authService) {
        this.context = context;
        this.authService = authService;
    }

    public void startLogin() {
        context.startActivity(new Intent(context, AuthActivity.class));
    }
}
