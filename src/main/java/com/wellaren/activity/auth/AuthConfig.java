/*
 * Turns the sign-in screens' option Bundle into typed fields, each read under its name with the
 * "com.parse.ui.AuthConfig." prefix. A value the Bundle lacks stays null, so callers must tell an
 * unset option from false or zero. isEmailAsUsername does that for one flag by treating null as
 * false.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The sign-in screens' options, read from a Bundle (AuthActivity's manifest meta-data). A value
 * that the Bundle lacks stays null.
 */
public final class AuthConfig {
    private static final String PREFIX = "com.parse.ui.AuthConfig.";

    public Integer appLogo;
    public Boolean usernamePasswordLoginEnabled;
    public Boolean emailAsUsername;
    public CharSequence loginButtonText;
    public CharSequence signupButtonText;
    public CharSequence loginHelpText;
    public Integer minPasswordLength;
    public CharSequence createAccountButtonText;
    public Boolean facebookLoginEnabled;
    public CharSequence facebookLoginButtonText;
    public Boolean twitterLoginEnabled;
    public CharSequence twitterLoginButtonText;
    public Boolean googleLoginEnabled;
    public CharSequence googleLoginButtonText;
    private boolean primaryOption;
    private boolean secondaryOption;

    /**
     * bundle must not be null: the first get would throw NullPointerException.
     */
    public static AuthConfig fromBundle(Bundle bundle, Context context) {
        AuthConfig config = new AuthConfig();
        // Plain casts: a value stored under one of these keys with another type throws
        // ClassCastException here rather than reading as null.
        config.appLogo = (Integer) bundle.get(PREFIX + "APP_LOGO");
        config.usernamePasswordLoginEnabled = (Boolean) bundle.get(PREFIX + "USERNAME_PASSWORD_LOGIN_ENABLED");
        config.emailAsUsername = (Boolean) bundle.get(PREFIX + "EMAIL_AS_USERNAME");
        // getCharSequence returns null both when the key is missing and when it holds a value of
        // another type, so text options never throw here.
        config.loginButtonText = bundle.getCharSequence(PREFIX + "LOGIN_BUTTON_TEXT");
        config.signupButtonText = bundle.getCharSequence(PREFIX + "SIGNUP_BUTTON_TEXT");
        config.loginHelpText = bundle.getCharSequence(PREFIX + "LOGIN_HELP_TEXT");
        // Stays null when unset; nothing here supplies a default minimum.
        config.minPasswordLength = (Integer) bundle.get(PREFIX + "MIN_PASSWORD_LENGTH");
        config.createAccountButtonText = bundle.getCharSequence(PREFIX + "CREATE_ACCOUNT_BUTTON_TEXT");
        config.facebookLoginEnabled = (Boolean) bundle.get(PREFIX + "FACEBOOK_LOGIN_ENABLED");
        config.facebookLoginButtonText = bundle.getCharSequence(PREFIX + "FACEBOOK_LOGIN_BUTTON_TEXT");
        config.twitterLoginEnabled = (Boolean) bundle.get(PREFIX + "TWITTER_LOGIN_ENABLED");
        config.twitterLoginButtonText = bundle.getCharSequence(PREFIX + "TWITTER_LOGIN_BUTTON_TEXT");
        config.googleLoginEnabled = (Boolean) bundle.get(PREFIX + "GOOGLE_LOGIN_ENABLED");
        config.googleLoginButtonText = bundle.getCharSequence(PREFIX + "GOOGLE_LOGIN_BUTTON_TEXT");
        return config;
    }

    public boolean isEmailAsUsername() {
        // Null-safe unboxing: an unset option counts as false, where bare unboxing of null would
        // throw.
        return emailAsUsername != null && emailAsUsername;
    }

    public void setPrimaryOption(boolean primaryOption) {
        this.primaryOption = primaryOption;
    }

    public void setSecondaryOption(boolean secondaryOption) {
        this.secondaryOption = secondaryOption;
    }
}
