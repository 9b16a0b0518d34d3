/*
 * Stand-in for Google Sign-In's account. Each account gets an ID token of its own; the Firebase
 * Auth stand-in finds the account again by that token.
 */
package com.google.android.gms.auth.api.signin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleSignInAccount {

    private static final Map<String, GoogleSignInAccount> BY_TOKEN = new HashMap<>();

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName) {
        this.id = Integer.toHexString(email.hashCode());
        this.email = email;
        this.displayName = displayName;
        this.idToken = UUID.randomUUID().toString();
        synchronized (BY_TOKEN) {
            BY_TOKEN.put(idToken, this);
        }
    }

    public static GoogleSignInAccount forToken(String idToken) {
        synchronized (BY_TOKEN) {
            return BY_TOKEN.get(idToken);
        }
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
