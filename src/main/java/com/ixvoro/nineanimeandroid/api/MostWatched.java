/*
 * Pages the server's most watched list through the Api that made this object; each getPage call is
 * one blocking request.
 */
package com.ixvoro.nineanimeandroid.api;

import com.ixvoro.nineanimeandroid.api.data.Anime;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * The server's most watched list, read a page at a time.
 */
public class MostWatched {
    private final Api api;

    MostWatched(Api api) {
        this.api = api;
    }

    public List<Anime> getPage(int page) throws IOException, InterruptedException, ExecutionException, JSONException {
        // The page number goes into the query as given, e.g. page 2 gives mostwatched?page=2.
        return Anime.list(api.fetchArray("mostwatched?page=" + page));
    }
}
