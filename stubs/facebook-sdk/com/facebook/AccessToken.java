package com.facebook;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken. A token issued by the login stand-in for the local
 * test identity; it carries that identity's profile, which the Graph "me" request answers from.
 */
public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String name;
    private final String email;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, String name, String email, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by a login, cleared (null) by a logout. */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    Set<String> getPermissions() {
        return permissions;
    }
}
