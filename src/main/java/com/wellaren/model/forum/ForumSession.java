/*
 * Mutable state for one module, shared through ForumRepository's cache; forum and user stay null
 * until the repository's loads fill them. The can checks report false while no forum is loaded, or
 * when a switch holds anything but exactly "1".
 */
package com.wellaren.model.forum;

/**
 * What the app knows of one forum module: the forum's switches and the signed-in user.
 */
public final class ForumSession {
    /**
     * The cache key, final so that a session never moves to another module.
     */
    public final long moduleId;
    public Forum forum;
    public User user;
    /** The last load from the forum failed. */
    public boolean stale;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    /** The forum's switches, each "1" or "0" as the server sends them. */
    public static final class Forum {
        public String peopleEnabled;
        public String signUpEnabled;
        public String searchEnabled;
        public String messagesEnabled;
        public String conversationsEnabled;
    }

    public static final class User {
        public String userId;
        public String userName;
        public String avatarUrl;
    }

    /**
     * Only the presence of a user counts; a loaded forum without a user is signed out.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isStale() {
        return stale;
    }

    public boolean canSearch() {
        return forum != null && "1".equals(forum.searchEnabled);
    }

    public boolean canMessage() {
        return forum != null && "1".equals(forum.messagesEnabled);
    }

    public boolean canConverse() {
        return forum != null && "1".equals(forum.conversationsEnabled);
    }
}
