package com.wellaren.activity.auth;

/**
 * The host of the sign-in fragments, which they require it to be.
 */
public interface AuthOnLoginSuccessListener {
}
