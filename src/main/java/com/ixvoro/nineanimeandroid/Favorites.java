/*
 * Keeps the favorite anime in memory and mirrors each change into one JSON string under
 * "favorites" in SharedPreferences. The constructor reloads that string, so a new Session sees
 * what an earlier one saved.
 */
package com.ixvoro.nineanimeandroid;

import android.content.SharedPreferences;

import com.ixvoro.nineanimeandroid.api.data.Anime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The favorite anime: one live list, saved as JSON in the SharedPreferences on every change so it
 * survives a restart.
 */
public class Favorites {
    private static final String KEY_FAVORITES = "favorites";
    private final SharedPreferences preferences;
    private final List<Anime> favorites = new ArrayList<>();

    Favorites(SharedPreferences preferences) {
        this.preferences = preferences;
        try {
            // A missing key reads as "[]", so a first run starts empty. Bad JSON is only logged
            // and leaves the list empty, because the parse fails before addAll runs.
            favorites.addAll(Anime.list(new JSONArray(preferences.getString(KEY_FAVORITES, "[]"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Anime> getFavorites() {
        return favorites;
    }

    public void add(Anime anime) {
        favorites.add(anime);
        save();
    }

    public void remove(Anime anime) {
        // Removal goes through Anime.equals, which compares ids, so a parcelled copy removes the
        // stored entry.
        favorites.remove(anime);
        save();
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (Anime anime : favorites)
            array.put(anime.toJson());
        preferences.edit().putString(KEY_FAVORITES, array.toString()).apply();
    }
}
