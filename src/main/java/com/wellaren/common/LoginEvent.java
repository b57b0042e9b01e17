/*
 * Carries an activity result's request and result codes, without its Intent data, from
 * AuthActivity to subscribers on the default EventBus.
 */
package com.wellaren.common;

/**
 * An activity result, posted on EventBus's default bus for the fragments to read.
 */
public final class LoginEvent {
    public final int requestCode;
    public final int resultCode;

    public LoginEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }
}
