/*
 * Robolectric tests of MainActivity's listings, run against the node server that TestServer
 * starts. launch starts that server before setup, because setup already starts the first load, and
 * then waits until the loading label is gone. Each test then picks a drawer item through choose,
 * or sends a search intent through the controller. It waits with TestServer.await while the main
 * looper is idled, and reads the grid by binding every adapter position. One test points the
 * server setting at an unreachable port to check that the error label shows.
 */
package com.ixvoro.nineanimeandroid;

import static com.ixvoro.nineanimeandroid.TestServer.await;
import static com.ixvoro.nineanimeandroid.TestServer.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.nineanimeandroid.api.data.Anime;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListingsTest {
    /**
     * The controller is kept so the search test can deliver new intents to the running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView grid;
    private TextView loading;

    @Before
    public void launch() throws Exception {
        TestServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        loading = (TextView) activity.findViewById(R.id.loading_view);
        // Every test thus begins with the launch listing already on screen.
        awaitListing();
    }

    private void awaitListing() throws Exception {
        // A finished load hides the label, but a failed one leaves it visible with "ERROR", so the
        // error test awaits the title instead.
        await(() -> loading.getVisibility() == View.GONE);
    }

    /**
     * Fires the menu item with this id (flags 0) as a tap would, without opening the drawer.
     */
    private void choose(int drawerItem) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
    }

    @Test
    public void launchShowsTrendingByScore() {
        assertEquals("Trending", activity.getTitle().toString());
        // Exact order matters: all six catalogue titles, dubs included.
        assertEquals(Arrays.asList("Moonlit Bakery", "Starlight Courier", "Moonlit Bakery (Dub)",
                "Starlight Courier (Dub)", "Iron Lotus", "Clockwork Garden"), titles(grid));
    }

    @Test
    public void drawerFilterShowsOnlyDubTitlesByUpdate() throws Exception {
        choose(R.id.nav_updateddub);
        awaitListing();
        assertEquals("Recently Updated Dub", activity.getTitle().toString());
        assertEquals(Arrays.asList("Starlight Courier (Dub)", "Moonlit Bakery (Dub)"), titles(grid));
    }

    @Test
    public void mostWatchedShowsFirstPageByViews() throws Exception {
        choose(R.id.nav_mostwatched);
        // The title is awaited rather than the loading label.
        await(() -> "Most Watched".equals(activity.getTitle().toString()));
        // Only four of the six titles appear, and no dub.
        assertEquals(Arrays.asList("Iron Lotus", "Clockwork Garden", "Starlight Courier", "Moonlit Bakery"), titles(grid));
    }

    @Test
    public void mostWatchedAndRandomShowErrorWhenServerIsUnreachable() throws Exception {
        // Nothing listens on port 1, so every later load fails; the launch listing is already
        // loaded.
        TestServer.setServer("http://localhost:1/");
        choose(R.id.nav_mostwatched);
        await(() -> "Most Watched".equals(activity.getTitle().toString()));
        assertEquals("ERROR", loading.getText().toString());
        assertEquals(View.VISIBLE, loading.getVisibility());

        choose(R.id.nav_random);
        await(() -> "ERROR".equals(loading.getText().toString()));
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Random's failure shows the error and opens no anime screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchListsMatchesOfTitlesAndOtherNames() throws Exception {
        // newIntent hands the search to the running activity, as a second search from its search
        // box would.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "HOSHI"));
        await(() -> "Results: HOSHI".equals(activity.getTitle().toString()));
        assertEquals(Arrays.asList("Starlight Courier", "Starlight Courier (Dub)"), titles(grid));

        // an empty query starts no search (which would show the loading label) and keeps the listing
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Results: HOSHI", activity.getTitle().toString());
        // The adapter still holds the two earlier results.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void randomOpensAnAnimeOfTheCatalogue() throws Exception {
        choose(R.id.nav_random);
        // peek leaves the intent queued for getNextStartedActivity below.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnimeActivity.class.getName(), started.getComponent().getClassName());
        Anime anime = started.getParcelableExtra("anime");
        // The pick is random, so any catalogue title passes; a failure message shows the title
        // that came.
        assertTrue(anime.getTitle(), Arrays.asList("Starlight Courier", "Starlight Courier (Dub)", "Iron Lotus",
                "Moonlit Bakery", "Moonlit Bakery (Dub)", "Clockwork Garden").contains(anime.getTitle()));
    }
}
