/*
 * Holds one login's fields. Http posts only the non-null ones, so a password login sends provider,
 * accountName and password.
 */
package com.wellaren.common.auth;

import java.util.UUID;

/**
 * A login at the sign-in backend; its fields are posted as a form.
 */
public final class AuthRequest {
    public UUID appId;
    public String provider;
    public String idToken;
    public String displayName;
    public String accountName;
    public String clientId;
    public String password;
}
