/*
 * Sends an AuthRequest as a form POST to the settings' authUrl and parses the JSON reply as an
 * AuthResponse.
 */
package com.wellaren.common.auth;

import com.wellaren.context.Settings;
import com.wellaren.util.Http;

import java.io.IOException;

/**
 * The app's sign-in backend, at the settings' authUrl.
 */
public final class AuthService {
    private final Settings settings;

    public AuthService(Settings settings) {
        this.settings = settings;
    }

    public AuthResponse login(AuthRequest request) throws IOException {
        // Reads authUrl on every call, so a changed setting takes effect without rebuilding the
        // service; a 401 reply gives null.
        return Http.request(settings.authUrl, request, AuthResponse.class);
    }
}
