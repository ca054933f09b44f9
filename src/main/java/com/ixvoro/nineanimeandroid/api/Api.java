/*
 * Issues HTTP GETs for paths resolved against the configured server address and turns the JSON
 * bodies into Anime lists. fetch runs get on a cached thread pool, and fetchArray blocks its
 * caller until that work finishes, so the pool only moves the network call off the calling thread.
 * random calls get directly on the caller's thread. The front page filter is mutable state kept
 * across calls.
 */
package com.ixvoro.nineanimeandroid.api;

import android.content.SharedPreferences;

import com.ixvoro.nineanimeandroid.api.data.Anime;
import com.ixvoro.nineanimeandroid.api.data.ContentFilter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the catalogue server. Its address is the "server" setting, read on every request so
 * a change in the settings applies at once.
 */
public class Api {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SharedPreferences preferences;
    private final String defaultServer;
    /**
     * Read on each getFrontpage call; Trending until setFrontpageFilter changes it.
     */
    private ContentFilter frontpageFilter = ContentFilter.Trending;

    public Api(SharedPreferences preferences, String defaultServer) {
        this.preferences = preferences;
        this.defaultServer = defaultServer;
    }

    public void setFrontpageFilter(ContentFilter filter) {
        frontpageFilter = filter;
    }

    /**
     * The front page under the current filter; empty when the server can't be read.
     */
    public List<Anime> getFrontpage() {
        try {
            // The enum name goes into the query as it is, e.g. filter=RecentlyUpdatedSub.
            return Anime.list(fetchArray("frontpage?filter=" + frontpageFilter.name()));
        } catch (InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public MostWatched getMostWatched() {
        return new MostWatched(this);
    }

    public List<Anime> search(String query) throws IOException, InterruptedException, ExecutionException, JSONException {
        // With a charset name, URLEncoder.encode can throw UnsupportedEncodingException, an
        // IOException, which is why this method declares it. For example, "one piece" becomes
        // "one+piece".
        return Anime.list(fetchArray("search?q=" + URLEncoder.encode(query, "UTF-8")));
    }

    public Anime random() throws IOException {
        try {
            // Unlike the list calls, this runs get on the caller's thread. A malformed body is
            // rethrown as an IOException, so callers handle one kind of failure.
            return new Anime(new JSONObject(get("random")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Fetches a path below the server address on the client's own threads; a failed request
     * comes out of the future as an ExecutionException.
     */
    private Future<String> fetch(final String path) {
        return executor.submit(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return get(path);
            }
        });
    }

    public JSONArray fetchArray(String path) throws InterruptedException, ExecutionException, JSONException {
        return new JSONArray(fetch(path).get());
    }

    private String get(String path) throws IOException {
        // The path replaces everything after the last slash of the base address, so the server
        // setting needs a trailing slash to keep its last segment.
        URL url = new URL(new URL(preferences.getString("server", defaultServer)), path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            // The \A delimiter matches only at the start of the input, so one next() returns the
            // whole body; an empty body has no token and gives "".
            Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            // disconnect runs even when reading fails. A status of 400 or above makes
            // getInputStream throw, and that exception leaves this method.
            conn.disconnect();
        }
    }
}
