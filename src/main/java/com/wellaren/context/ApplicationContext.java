/*
 * Builds the app-wide objects once at startup. It initialises Fresco, parses assets/settings.json
 * with Gson, then creates the forum repository, credential store and auth manager, which all share
 * one Settings instance. Screens reach them through public fields after casting the application.
 * startActivity is overridden so that every start from the application context gets
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.wellaren.common.auth.AuthService;
import com.wellaren.manager.AuthManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumRepository;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The application: reads the settings from assets/settings.json and holds the app-wide parts
 * that the screens use.
 */
public class ApplicationContext extends Application {
    public Settings settings;
    public ForumRepository forumRepository;
    public CredentialStore credentialStore;
    public AuthManager authManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // A missing or unreadable file stops startup with an unchecked exception; there are no
        // default settings.
        try (Reader reader = new InputStreamReader(getAssets().open("settings.json"), StandardCharsets.UTF_8)) {
            settings = new Gson().fromJson(reader, Settings.class);
        } catch (IOException e) {
            throw new IllegalStateException("settings.json can't be read", e);
        }
        // These need the parsed settings, so they must come after it; all of them hold the same
        // object, so later changes to its fields are seen everywhere.
        forumRepository = new ForumRepository(settings);
        credentialStore = new CredentialStore(this);
        authManager = new AuthManager(this, new AuthService(settings));
    }

    /** The screens start others from this context, outside any activity: each gets a task of its own. */
    @Override
    public void startActivity(Intent intent) {
        // Without this flag the platform refuses a start from a non-activity context; the flag is
        // added to the caller's intent in place.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
