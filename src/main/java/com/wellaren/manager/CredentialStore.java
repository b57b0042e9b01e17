/*
 * Keeps one username and one password per forum module in the private "credentials" preferences
 * file. Keys are built from the session's module id, for example "username.5" and "password.5" for
 * module 5. Writes use apply, so disk storage is asynchronous but the next get sees the value at
 * once.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumSession;

/**
 * The forum username and password of each module, kept in SharedPreferences; null removes one.
 */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumSession session) {
        // Null when nothing has been stored for this module.
        return preferences.getString("username." + session.moduleId, null);
    }

    public String getPassword(ForumSession session) {
        return preferences.getString("password." + session.moduleId, null);
    }

    public void setUsername(ForumSession session, String username) {
        preferences.edit().putString("username." + session.moduleId, username).apply();
    }

    public void setPassword(ForumSession session, String password) {
        preferences.edit().putString("password." + session.moduleId, password).apply();
    }
}
