/*
 * Wraps the server's JSON object for one anime and reads fields on demand through opt getters,
 * which give "", NaN or an empty list when a key is absent. A Parcel carries the JSON as one
 * string, read back through readJson, which Episode and Video share. Favorite state is not stored
 * on the object: isFavorited, favorite and unfavorite go through the Session's Favorites, whose
 * contains and remove rely on the id-based equals here.
 */
package com.ixvoro.nineanimeandroid.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvoro.nineanimeandroid.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One anime as the server sends it, kept as its JSON so it travels whole through a Parcel. Equal
 * by id, so a copy that came through an Intent finds itself among the favorites.
 */
public class Anime implements Parcelable {
    private final JSONObject json;

    public Anime(JSONObject json) {
        this.json = json;
    }

    /**
     * This throws on the first element that is not an object, so no partial list is returned.
     */
    public static List<Anime> list(JSONArray array) throws JSONException {
        List<Anime> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(new Anime(array.getJSONObject(i)));
        return list;
    }

    /**
     * Reads the JSON that writeToParcel wrote for this class, Episode or Video.
     */
    static JSONObject readJson(Parcel in) {
        try {
            return new JSONObject(in.readString());
        } catch (JSONException e) {
            // Creator methods cannot throw checked exceptions, so the JSONException is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public JSONObject toJson() {
        return json;
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getImagelink() {
        return json.optString("image");
    }

    public List<String> getOtherNames() {
        return strings("otherNames");
    }

    public List<String> getGenres() {
        return strings("genres");
    }

    public double getScore() {
        return json.optDouble("score");
    }

    public String getStatus() {
        return json.optString("status");
    }

    public String getDate() {
        return json.optString("date");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public List<Mirror> getMirrors() {
        List<Mirror> mirrors = new ArrayList<>();
        JSONArray array = json.optJSONArray("mirrors");
        // A missing or non-array "mirrors" key gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++)
            mirrors.add(new Mirror(array.optJSONObject(i)));
        return mirrors;
    }

    private List<String> strings(String key) {
        List<String> strings = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++)
            strings.add(array.optString(i));
        return strings;
    }

    public boolean isFavorited() {
        // Needs Session.init to have run, and counts a copy as favorited when its id matches.
        return Session.getInstance().getFavorites().getFavorites().contains(this);
    }

    public void favorite() {
        Session.getInstance().getFavorites().add(this);
    }

    public void unfavorite() {
        Session.getInstance().getFavorites().remove(this);
    }

    @Override
    public boolean equals(Object o) {
        // Two entries that both lack an id read as 0 and so count as equal.
        return o instanceof Anime && ((Anime) o).json.optInt("id") == json.optInt("id");
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash.
        return json.optInt("id");
    }

    public static final Creator<Anime> CREATOR = new Creator<Anime>() {
        @Override
        public Anime createFromParcel(Parcel in) {
            return new Anime(readJson(in));
        }

        @Override
        public Anime[] newArray(int size) {
            return new Anime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }
}
