/*
 * Gson maps settings.json onto these fields by their exact names, so the capitalised Appearance
 * fields must match the JSON keys as written.
 */
package com.wellaren.context;

import java.util.List;

/**
 * The app's settings, as assets/settings.json holds them.
 */
public final class Settings {
    public Appearance appearance;
    public List<ForumModule> forumModules;
    /** The sign-in backend's login url. */
    public String authUrl;

    public static final class Appearance {
        /** "DARK" gives the dark layouts; anything else the light ones. */
        public String PrimaryBgColor;
        /** "#rrggbb" */
        public String ActionBarBgColor;
    }

    public static final class ForumModule {
        /**
         * ForumRepository compares this with ForumSession.moduleId to find the module's url.
         */
        public long id;
        public String url;
    }
}
