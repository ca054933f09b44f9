/*
 * Names the front page filters that the Api can request.
 */
package com.ixvoro.nineanimeandroid.api.data;

/**
 * The front page's listings; the server takes the constant's name as its filter.
 */
public enum ContentFilter {
    Trending, RecentlyUpdated, RecentlyUpdatedSub, RecentlyUpdatedDub;

    /**
     * The name split into words, e.g. "Recently Updated Sub".
     */
    public String titlefy() {
        // The lookarounds insert a space only between a lowercase letter and the uppercase letter
        // after it, so "Trending" stays unchanged.
        return name().replaceAll("(?<=[a-z])(?=[A-Z])", " ");
    }
}
