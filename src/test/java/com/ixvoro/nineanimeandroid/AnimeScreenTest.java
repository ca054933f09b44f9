/*
 * Drives the main screen and the anime screen under Robolectric against a test server started
 * before each test. Each test waits for the main listing to load, then taps covers and opens
 * AnimeActivity from the intent the tap starts. The tests check the detail text, the favorite
 * toggle and its effect on the favorites listing, persistence across a new App.onCreate, the cover
 * zoom, and how often the rating dialog appears. The favorites test also sends the intent through
 * a Parcel to check that a copy is still recognized by id.
 */
package com.ixvoro.nineanimeandroid;

import static com.ixvoro.nineanimeandroid.TestServer.await;
import static com.ixvoro.nineanimeandroid.TestServer.bind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvoro.nineanimeandroid.api.data.Anime;
import com.ixvoro.nineanimeandroid.fragments.DetailFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnimeScreenTest {
    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void launch() throws Exception {
        TestServer.start();
        main = Robolectric.setupActivity(MainActivity.class);
        grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Waits until the loading view is hidden, the sign these tests rely on that the listing
        // has arrived.
        await(() -> main.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    /** Taps the cover at this position of the listing and returns the intent it starts. */
    private Intent tapCover(int position) {
        // bind yields the holder at that position; clicking its itemView runs the listener set
        // when the holder was bound.
        bind(grid, position).itemView.performClick();
        // getNextStartedActivity consumes the intent, so each tap's intent can be read only once.
        return shadowOf(main).getNextStartedActivity();
    }

    private AnimeActivity open(Intent intent) {
        // setup runs create, start and resume, so the fragments are attached and their views exist
        // once this returns.
        return Robolectric.buildActivity(AnimeActivity.class, intent).setup().get();
    }

    private View detail(AnimeActivity activity) {
        // The detail view is found through the fragment manager, since the text fields belong to
        // the DetailFragment page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DetailFragment)
                return fragment.getView();
        throw new AssertionError("no DetailFragment");
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The anime screen's favorites item, as its menu is built, after the given number of taps. */
    private MenuItem favoritesItem(AnimeActivity activity, int taps) {
        // RoboMenu lets the options menu be built and queried without a real action bar.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Looked up by the id the anime screen gives its favorites item.
        MenuItem item = menu.findItem(1338);
        // Each pass toggles the favorite once, so taps = 1 on an unfavorited anime leaves it
        // favorited.
        for (int i = 0; i < taps; i++)
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return item;
    }

    private int icon(MenuItem item) {
        // Compares drawables by the resource id they were created from.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void tappedCoverShowsItsDetails() {
        // Position 1 of the listing is the anime whose fields the assertions below spell out.
        AnimeActivity activity = open(tapCover(1));
        assertEquals("Starlight Courier", activity.getTitle().toString());
        View detail = detail(activity);
        assertEquals("Starlight Courier", text(detail, R.id.title));
        assertEquals("Hoshi no Yuubin; Starlight Post", text(detail, R.id.synonyms));
        assertEquals("Adventure, Sci-Fi", text(detail, R.id.genre));
        assertEquals("8.7", text(detail, R.id.score));
        assertEquals("Airing", text(detail, R.id.status));
        assertEquals("Apr 2017", text(detail, R.id.date));
        assertEquals("A courier crosses the galaxy with letters nobody else will carry.", text(detail, R.id.description));
    }

    @Test
    public void favoriteToggleChangesIconAndFavoritesListing() throws Exception {
        // Position 0's intent is reused below, both to reopen the screen and to deliver results.
        Intent intent = tapCover(0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        // Selecting the drawer's favorites item switches the title. Nothing is favorited yet, so
        // the listing is empty.
        await(() -> "Favorites".equals(main.getTitle().toString()));
        assertEquals(0, grid.getAdapter().getItemCount());

        AnimeActivity activity = open(intent);
        // Zero taps show the outline icon; after one tap the filled icon shows and the anime is
        // favorited.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, icon(favoritesItem(activity, 0)));
        assertEquals(R.drawable.ic_favorite_white_24dp, icon(favoritesItem(activity, 1)));
        // The result is already set from onCreate, before any tap.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Delivering the result by hand plays the return to the main screen, and idling lets its
        // reload run.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, grid.getChildCount());
        // Front page position 0 is Moonlit Bakery, now the only favorite.
        assertEquals("Moonlit Bakery", text(grid.getChildAt(0), R.id.title));

        // a new screen for the same anime, from a parcelled copy, finds it favorited and unfavorites it
        Parcel parcel = Parcel.obtain();
        // Writing and re-reading the whole intent through a Parcel gives the new screen an Anime
        // rebuilt from JSON, a different object from the stored one.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        activity = open(Intent.CREATOR.createFromParcel(parcel));
        // The copy starts favorited, so one tap brings the outline icon back; this needs equals by
        // id to find the stored entry.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, icon(favoritesItem(activity, 1)));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, grid.getChildCount());
        // The removal reached the shared Favorites, not only the grid.
        assertEquals(0, Session.getInstance().getFavorites().getFavorites().size());
    }

    @Test
    public void favoritesSurviveANewAppStart() {
        // Index 2 of the front page is the anime whose title, checked below, ends in "(Dub)".
        Anime anime = Session.getInstance().getApi().getFrontpage().get(2);
        anime.favorite();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        // Calling App.onCreate again replaces the Session, so this list was loaded from
        // SharedPreferences, not kept in memory.
        List<Anime> favorites = Session.getInstance().getFavorites().getFavorites();
        // Equality is by id, and the title check shows that the JSON came back whole.
        assertEquals(Arrays.asList(anime), favorites);
        assertEquals("Moonlit Bakery (Dub)", favorites.get(0).getTitle());
    }

    @Test
    public void tappingTheCoverZoomsAndTappingTheZoomShrinksIt() {
        View detail = detail(open(tapCover(0)));
        View avatar = detail.findViewById(R.id.avatar);
        View expanded = detail.findViewById(R.id.expanded_avatar);
        // Tapping the small cover shows the large one at once and hides the small one by setting
        // its alpha to 0.
        avatar.performClick();
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(0f, avatar.getAlpha(), 0f);
        // Idling lets the zoom animation finish before the expanded view takes the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        expanded.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, expanded.getVisibility());
        assertEquals(1f, avatar.getAlpha(), 0f);
    }

    @Test
    public void ratingDialogShowsOnFirstAndThirdCoverTap() {
        // The field is static, so it is reset to 0 before counting.
        ReflectionHelpers.setStaticField(MainActivity.class, "rateCount", 0);
        // Counting from the dialogs already shown means earlier dialogs in the run do not matter.
        int shown = ShadowDialog.getShownDialogs().size();
        tapCover(0);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        tapCover(0);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        tapCover(0);
        // Taps 1 and 3 each add one dialog and tap 2 adds none, so the dialog depends on the
        // running count.
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
    }
}
