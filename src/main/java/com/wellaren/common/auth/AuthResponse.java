/*
 * Gson fills these from the login reply's JSON; missing keys stay null.
 */
package com.wellaren.common.auth;

/**
 * The sign-in backend's reply: status "SUCCESS" with the app's token, or another status.
 */
public final class AuthResponse {
    public String status;
    public String token;
}
