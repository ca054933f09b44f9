/*
 * Process-wide holder of the catalogue client and the favorites. App calls init at start, and
 * everything else reaches both through getInstance, which returns null before init has run.
 */
package com.ixvoro.nineanimeandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvoro.nineanimeandroid.api.Api;

/**
 * Holds the catalogue client and the favorites, both backed by the app's default
 * SharedPreferences. Made anew by App for every start of the app.
 */
public class Session {
    private static Session instance;
    private final Api api;
    private final Favorites favorites;

    private Session(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The string resource is only the fallback; Api reads the "server" preference first on
        // each request.
        api = new Api(preferences, context.getString(R.string.pref_default_server));
        favorites = new Favorites(preferences);
    }

    static void init(Context context) {
        instance = new Session(context);
    }

    public static Session getInstance() {
        return instance;
    }

    public Api getApi() {
        return api;
    }

    public Favorites getFavorites() {
        return favorites;
    }
}
