/*
 * Waits up to ten seconds, through TestServer.await, for the loading label to go, then prints the
 * title and every bound title indented by two spaces. It calls no TestServer.start, so whatever
 * server the setting names must already be running.
 */
package com.ixvoro.nineanimeandroid;

import static com.ixvoro.nineanimeandroid.TestServer.await;
import static com.ixvoro.nineanimeandroid.TestServer.titles;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does: MainActivity under Robolectric, against the server of the
 * "server" setting (its default, http://localhost:8099/). Prints the screen's title and the
 * listed titles. Not part of the tests: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // If the server does not answer, the label stays visible showing "ERROR", so this fails
        // with "timed out" after ten seconds.
        await(() -> activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        System.out.println(activity.getTitle());
        // The titles come from binding every adapter position, so items off screen are printed
        // too.
        for (String title : titles((RecyclerView) activity.findViewById(R.id.recycler_view)))
            System.out.println("  " + title);
    }
}
