/*
 * Wraps one mirror's JSON and gives its name and the episodes nested in it. Unlike the other data
 * classes, it is not Parcelable.
 */
package com.ixvoro.nineanimeandroid.api.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One server that hosts an anime's episodes.
 */
public class Mirror {
    private final JSONObject json;

    Mirror(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name");
    }

    public ArrayList<Episode> getEpisodes() {
        ArrayList<Episode> episodes = new ArrayList<>();
        JSONArray array = json.optJSONArray("episodes");
        // A missing "episodes" key gives an empty list. Each call builds fresh Episode objects.
        for (int i = 0; array != null && i < array.length(); i++)
            episodes.add(new Episode(array.optJSONObject(i)));
        return episodes;
    }
}
