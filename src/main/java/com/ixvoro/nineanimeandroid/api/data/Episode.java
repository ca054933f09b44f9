/*
 * Holds one episode's JSON as it is sent inside a mirror and, when asked, fetches the episode's
 * videos from the server by its id. It travels through a Parcel the same way as Anime: as one JSON
 * string, read back by Anime.readJson.
 */
package com.ixvoro.nineanimeandroid.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvoro.nineanimeandroid.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One episode on one mirror; its videos are asked of the server when needed.
 */
public class Episode implements Parcelable {
    private final JSONObject json;

    Episode(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name");
    }

    public List<Video> getVideos() throws JSONException, ExecutionException, InterruptedException {
        // This is a blocking network call through the Session's Api. The id is read as a string,
        // so a missing id sends an empty value.
        JSONArray array = Session.getInstance().getApi().fetchArray("videos?episode=" + json.optString("id"));
        List<Video> videos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            videos.add(new Video(array.getJSONObject(i)));
        return videos;
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(Anime.readJson(in));
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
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
