/*
 * Caches one ForumSession per module id, created on first request and never removed, and fills it
 * from the module's url over Http. loadForum fetches the module's base url into session.forum.
 * loadAccount posts the shared username and password to url + "/login" and puts the reply into
 * session.user. Every fetch updates session.stale: false after a reply, or true after an
 * IOException, which is rethrown.
 */
package com.wellaren.manager;

import com.wellaren.context.Settings;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.util.ErrorLogger;
import com.wellaren.util.Http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum modules' sessions, loaded from each module's url, and the credentials that the
 * account is loaded with.
 */
public final class ForumRepository {
    /**
     * One pair for all modules, unlike CredentialStore's per-module keys; storeCredentials sets
     * it.
     */
    public String username;
    public String password;
    private final Settings settings;
    private final Map<Long, ForumSession> sessions = new HashMap<>();

    public ForumRepository(Settings settings) {
        this.settings = settings;
    }

    /**
     * Synchronized, so that two threads asking for the same id get the same session object.
     */
    public synchronized ForumSession getSession(long moduleId) {
        ForumSession session = sessions.get(moduleId);
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    public boolean hasCredentials() {
        return username != null && password != null;
    }

    public void storeCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void loadForum(long moduleId) throws IOException {
        ForumSession session = getSession(moduleId);
        session.forum = load(session, "", null, ForumSession.Forum.class);
    }

    /** Signs in with the stored credentials; the user is none when there are none or the forum refuses them. */
    public void loadAccount(long moduleId) throws IOException {
        ForumSession session = getSession(moduleId);
        Map<String, String> form = new HashMap<>();
        form.put("username", username);
        form.put("password", password);
        // With no credentials the request is skipped and user becomes null, signing the session
        // out. A 401 from the forum also yields null through Http, with stale left false.
        session.user = hasCredentials() ? load(session, "/login", form, ForumSession.User.class) : null;
    }

    /** Reloads what a signed-out account sees, the forum; false when that failed. */
    public boolean loadAccountState(long moduleId) {
        try {
            // Only the forum is reloaded; session.user is left as it was.
            loadForum(moduleId);
            return true;
        } catch (IOException e) {
            // The failure is logged and swallowed; load has already set session.stale to true.
            ErrorLogger.log(e);
            return false;
        }
    }

    private <T> T load(ForumSession session, String path, Object form, Class<T> type) throws IOException {
        String url = null;
        // Scans every module without stopping, so if two share an id the last one's url wins.
        for (Settings.ForumModule module : settings.forumModules) {
            if (module.id == session.moduleId) url = module.url;
        }
        try {
            T result = Http.request(url + path, form, type);
            session.stale = false;
            return result;
        } catch (IOException e) {
            session.stale = true;
            throw e;
        }
    }
}
