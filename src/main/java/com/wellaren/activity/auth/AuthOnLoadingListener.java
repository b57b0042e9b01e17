/*
 * Lets a fragment ask its host to show a progress indicator with a message.
 */
package com.wellaren.activity.auth;

/**
 * Told by the sign-in fragments when a request starts, with the text to show meanwhile.
 */
public interface AuthOnLoadingListener {
    void onLoadingStart(String message);
}
