/*
 * Holds the settings for one video download (the anime and video, read buffer size, target path,
 * append flag and timeout) and carries them across an Intent as a Parcelable. The public
 * constructor takes the anime and video, and the setters return the same instance so calls can be
 * chained. The parcel constructor must read the fields in exactly the order writeToParcel writes
 * them.
 */
package com.ixvoro.nineanimeandroid.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvoro.nineanimeandroid.api.data.Anime;
import com.ixvoro.nineanimeandroid.api.data.Video;

public class RutoDownloadConfig implements Parcelable {
    private Anime anime;
    private Video video;
    /**
     * No setter changes this, so it stays 1024 unless a parcel carries another value.
     */
    private int bufferSize = 1024;
    private String destination;
    /**
     * Stored inverted from the public API: shouldAppend(true) sets it false and appendable()
     * negates it, so by default appending is on.
     */
    private boolean overwrite = false;
    /**
     * The service passes this to both the connect and the read timeout of HttpURLConnection, which
     * take milliseconds, so the default is 30 seconds.
     */
    private int timeout = 30000;

    /**
     * Reads in the same order writeToParcel writes; reordering one side without the other would
     * put values into the wrong fields.
     */
    protected RutoDownloadConfig(Parcel in) {
        anime = (Anime) in.readValue(Anime.class.getClassLoader());
        video = (Video) in.readValue(Video.class.getClassLoader());
        bufferSize = in.readInt();
        destination = in.readString();
        // The boolean travels as a byte, and any nonzero byte reads back as true.
        overwrite = in.readByte() != 0;
        timeout = in.readInt();
    }

    public RutoDownloadConfig(Anime anime, Video video) {
        this.anime = anime;
        this.video = video;
    }

    public RutoDownloadConfig setDestination(String destination) {
        this.destination = destination;
        return this;
    }

    public RutoDownloadConfig shouldAppend(boolean shouldAppend) {
        overwrite = !shouldAppend;
        return this;
    }

    public boolean appendable() {
        return !overwrite;
    }

    public RutoDownloadConfig setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getDestination() {
        return destination;
    }

    public Anime getAnime() {
        return anime;
    }

    public Video getVideo() {
        return video;
    }

    public static final Creator<RutoDownloadConfig> CREATOR = new Creator<RutoDownloadConfig>() {
        @Override
        public RutoDownloadConfig createFromParcel(Parcel in) {
            return new RutoDownloadConfig(in);
        }

        @Override
        public RutoDownloadConfig[] newArray(int size) {
            return new RutoDownloadConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(anime);
        dest.writeValue(video);
        dest.writeInt(bufferSize);
        dest.writeString(destination);
        dest.writeByte((byte) (overwrite ? 1 : 0));
        dest.writeInt(timeout);
    }
}
