/*
 * Exposes one video's fields from its server JSON as strings, with "" for any absent key. It is
 * parcelled as its JSON string, which lets it be put into intent extras.
 */
package com.ixvoro.nineanimeandroid.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One resolution of an episode: its link, MIME type and a tag naming episode and resolution.
 */
public class Video implements Parcelable {
    private final JSONObject json;

    Video(JSONObject json) {
        this.json = json;
    }

    public String getResolution() {
        return json.optString("resolution");
    }

    public String getLink() {
        return json.optString("link");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTag() {
        return json.optString("tag");
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(Anime.readJson(in));
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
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
