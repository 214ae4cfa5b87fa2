/*
 * Keeps the sign-in token in a private preferences file and answers sign-in questions from it; one
 * lazily created instance is shared. Every call reads the preferences afresh through the
 * application instance, so BaseApplication.onCreate must have run first.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sign-in state: the API token, kept in SharedPreferences.
 */
public class AuthController {

    private static final String PREFS_NAME = "auth";
    private static final String KEY_TOKEN = "token";
    private static AuthController sInstance;

    public static synchronized AuthController getInstance() {
        if (sInstance == null) {
            sInstance = new AuthController();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        return BaseApplication.getAppInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True when the user is signed in. */
    public boolean isRegistered() {
        // Any stored token counts; logout removes the key, so getString falls back to null.
        return getToken() != null;
    }

    /** Only username/password sign-in exists here. */
    public boolean isFacebookUser() {
        return false;
    }

    public String getToken() {
        return getPreferences().getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        // apply saves in the background, but the in-memory preferences hold the new value at once,
        // so isRegistered reflects it immediately.
        getPreferences().edit().putString(KEY_TOKEN, token).apply();
    }

    public void logout() {
        getPreferences().edit().remove(KEY_TOKEN).apply();
    }
}
