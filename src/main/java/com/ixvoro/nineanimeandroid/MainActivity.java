/*
 * Shows a grid of anime covers and lets the user switch listings from a navigation drawer, search
 * from the toolbar, and open one title in AnimeActivity. Each listing runs as an AsyncTask. Its
 * background step calls the shared Session API, and its onPostExecute, on the UI thread, puts a
 * new AnimeCoverAdapter on the RecyclerView and hides loading_view. Banner and interstitial ads
 * and a rating prompt are woven into the clicks. The interstitial and rating counters are static,
 * so drawer picks and cover clicks share them and they outlive any one activity instance.
 * loading_view is the common status label that every task shows, rewrites or hides.
 */
package com.ixvoro.nineanimeandroid;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ixvoro.nineanimeandroid.adapters.AnimeCoverAdapter;
import com.ixvoro.nineanimeandroid.api.data.Anime;
import com.ixvoro.nineanimeandroid.api.data.ContentFilter;
import com.ixvoro.nineanimeandroid.listeners.ItemClickListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,ItemClickListener<Anime>
{

    @BindView(R.id.loading_view)
    TextView loading_view;

    private RecyclerView mRecyclerView;
    /**
     * Only the favorites listing assigns this field; the other listings build a local adapter, so
     * onActivityResult can reach only an adapter that was built for favorites.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Kept from onCreateOptionsMenu so handleSearchIntent can collapse the search view; it stays
     * null until the options menu has been created.
     */
    private MenuItem menuSearch;
    /**
     * Static so that displayInterstitial and requestNewInterstitial can be static too; onCreate
     * replaces it with a new ad object each time the activity is created.
     */
    private static InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private static long numOfClicks = 1;//show ad at every nth item click
    private static long showAdEveryNTime = 2;

    //Rate bits
    private static int rateCount = 0;
    /**
     * With rateCount starting at 0, alertRatingDialog shows its prompt on calls 1, 3, 5 and so on.
     */
    private static int rateDisplay = 2;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Initialise the mobile ads SDK
        MobileAds.initialize(getApplicationContext());

        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which finds loading_view in it, and
        // binding must come before loading_view is first used a few lines below.
        setContentView(R.layout.activity_main);
        // Setup all views
        ButterKnife.bind(this);

        // Drawer
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        loading_view.setVisibility(View.VISIBLE);

        //Setup ads
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        // A shown interstitial cannot be shown again, so closing one immediately loads a fresh ad
        // for the next turn.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load at startup, so an ad may be ready by the time displayInterstitial first
        // reaches a multiple of showAdEveryNTime.
        requestNewInterstitial();

        final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(4)
                .session(2)
                .ratingBarColor(R.color.bright_blue)
                .title("Hi \u2764\uFE0F! do you like this app ? we would love \u2764\uFE0F some rating from you !!")
                .build();

        ratingDialog.show();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // The column count comes from the grid_span integer resource, so it can differ per screen
        // configuration.
        RecyclerView.LayoutManager mGridLayout = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_span));
        mRecyclerView.setLayoutManager(mGridLayout);
        // The startup listing is Trending; plain execute uses AsyncTask's default serial executor,
        // while drawer picks run their tasks with executeParallel.
        new FrontpageTask().execute(ContentFilter.Trending);
    }

    /**
     * Builds a new request each time; it is called at startup, after an ad is closed, and when
     * displayInterstitial finds no ad loaded.
     */
    private static void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static void displayInterstitial()
    {
        // Trace: calls made with numOfClicks 1, 2, 3, 4 give remainders 1, 0, 1, 0, so every
        // second call tries to show the ad.
        if(numOfClicks % showAdEveryNTime == 0)
        {
            // When no ad is loaded yet, this turn shows nothing and only starts another load; the
            // counter still advances below.
            if (mInterstitialAd.isLoaded())
                mInterstitialAd.show();//show if loaded
            else
                requestNewInterstitial();//load again
        }
        numOfClicks++;//increase total number of clicks
    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does back leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final SearchManager searchManager =(SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView;
        menuSearch = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuSearch.getActionView();
        // Linking the SearchView to this component's searchable info makes submitted queries come
        // back to this activity as ACTION_SEARCH intents, which handleSearchIntent reads when they
        // arrive through onNewIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Settings action is consumed with no effect here; the settings screen is opened from
        // the drawer instead.
        if (id == R.id.action_settings)
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The loading label is shown before branching, so each listing hides it again when its
        // results arrive, and Settings hides it at once.
        loading_view.setVisibility(View.VISIBLE);
        loading_view.setText("Loading");
        int id = item.getItemId();

        // Every drawer pick counts toward the interstitial; Random counts twice, because its
        // success path calls onItemClick, which counts again.
        displayInterstitial();

        if (id == R.id.nav_updated) {
            AsyncTaskCompat.executeParallel(new FrontpageTask(), ContentFilter.RecentlyUpdated);
        }
        else if (id == R.id.nav_updatedsub) {
            AsyncTaskCompat.executeParallel(new FrontpageTask(), ContentFilter.RecentlyUpdatedSub);
        }
        else if (id == R.id.nav_updateddub) {
            AsyncTaskCompat.executeParallel(new FrontpageTask(), ContentFilter.RecentlyUpdatedDub);
        }
        else if (id == R.id.nav_trending) {
            AsyncTaskCompat.executeParallel(new FrontpageTask(), ContentFilter.Trending);
        }
        else if (id == R.id.nav_favorites) {
            // Favorites come from the session rather than a network call; the task still keeps
            // that read off the UI thread.
            AsyncTask<Void, Void, List<Anime>> task = new AsyncTask<Void, Void, List<Anime>>() {
                @Override
                protected List<Anime> doInBackground(Void... params) {
                    return Session.getInstance().getFavorites().getFavorites();
                }

                @Override
                protected void onPostExecute(List<Anime> result) {
                    setTitle("Favorites");
                    adapter = new AnimeCoverAdapter(result, MainActivity.this);
                    mRecyclerView.setAdapter(adapter);
                    loading_view.setVisibility(View.GONE);
                }
            };
            AsyncTaskCompat.executeParallel(task);
        }
        else if (id == R.id.nav_random) {
            // Random fetches one title and opens it directly instead of filling the grid; an
            // IOException is printed and turns into a null result.
            AsyncTask<Void, Void, Anime> task = new AsyncTask<Void, Void, Anime>() {
                @Override
                protected Anime doInBackground(Void... params) {
                    Anime anime = null;
                    try {
                        anime = Session.getInstance().getApi().random();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return anime;
                }

                @Override
                protected void onPostExecute(Anime result) {
                    // A null result means the lookup failed; the loading label stays and shows the error.
                    if (result == null)
                        loading_view.setText("ERROR");
                    else {
                        loading_view.setVisibility(View.GONE);
                        onItemClick(result);
                    }
                }
            };
            AsyncTaskCompat.executeParallel(task);
        }
        else if (id == R.id.nav_manage) {
            loading_view.setVisibility(View.GONE);
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_mostwatched) {
            // MostWatchedTask sets the same loading label again in its own onPreExecute.
            AsyncTaskCompat.executeParallel(new MostWatchedTask());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after every choice, and returning true marks the picked item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result triggers the refresh; the catch covers
        // the case where the adapter field is still null because no favorites list has been shown.
        if (resultCode == RESULT_OK) {
            try {
                adapter.notifyDataSetChanged();
            }
            catch (Exception e) {
                //adapter has not populated recycler view
            }
        }
    }

    /**
     * Loads only the first page of the most-watched listing; any of the four caught exceptions is
     * printed and yields null, which onPostExecute turns into ERROR while still setting the title.
     */
    class MostWatchedTask extends AsyncTask<Void, Void, List<Anime>> {

        @Override
        protected void onPreExecute() {
            loading_view.setVisibility(View.VISIBLE);
            loading_view.setText("Loading");
        }

        @Override
        protected List<Anime> doInBackground(Void... params) {
            List<Anime> resultList = null;
            try {
                resultList = Session.getInstance().getApi().getMostWatched().getPage(1);
            }
            catch (IOException | InterruptedException | ExecutionException | JSONException e) {
                e.printStackTrace();
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(List<Anime> result)
        {
            setTitle("Most Watched");
            if (result == null)
            {
                loading_view.setText("ERROR");
            }
            else {
                AnimeCoverAdapter mAdapter = new AnimeCoverAdapter(result, MainActivity.this);
                mRecyclerView.setAdapter(mAdapter);
                loading_view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(Anime anime) {
        // putExtra only accepts the whole Anime object if it is Serializable or Parcelable;
        // request code 0 lets AnimeActivity hand a result back to onActivityResult.
        Intent intent = new Intent(this, AnimeActivity.class);
        intent.putExtra("anime", anime);

        startActivityForResult(intent, 0);
        // Each cover click counts toward both the interstitial and the rating prompt, after the
        // next activity has been started.
        displayInterstitial();
        alertRatingDialog();
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        handleSearchIntent(intent);
    }

    private void handleSearchIntent(Intent intent) {
        // Intents without ACTION_SEARCH, or with a null or empty query, are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String search = intent.getStringExtra(SearchManager.QUERY);
            if (search != null && !search.isEmpty()) {

                // Collapse search view
                MenuItemCompat.collapseActionView(menuSearch);

                // Perform search
                AsyncTaskCompat.executeParallel(new SearchTask(), search);
            }
        }
    }

    class SearchTask extends AsyncTask<String, String, List<Anime>> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
         * order, so the title always uses the query that was searched.
         */
        private String query;

        @Override
        protected void onPreExecute() {
            loading_view.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            loading_view.setText(values[0]);
            setTitle(values[0]);
        }

        @Override
        protected List<Anime> doInBackground(String... params) {

            query = params[0];
            // publishProgress hands the text to onProgressUpdate on the UI thread, so the label
            // and title read "Searching: " plus the query while the request runs; on failure the
            // title keeps that text and the label shows ERROR.
            publishProgress("Searching: " + query);

            List<Anime> resultList = null;
            try {
                resultList = Session.getInstance().getApi().search(query);
            }
            catch (IOException | InterruptedException | ExecutionException | JSONException e) {
                e.printStackTrace();
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(List<Anime> result)
        {
            if (result == null)
                loading_view.setText("ERROR");
            else {
                setTitle("Results: " + query);
                AnimeCoverAdapter mAdapter = new AnimeCoverAdapter(result, MainActivity.this);
                mRecyclerView.setAdapter(mAdapter);
                loading_view.setVisibility(View.GONE);
            }
        }
    }

    class FrontpageTask extends AsyncTask<ContentFilter, Void, List<Anime>> {
        /**
         * Kept so the title matches the filter this task fetched with; reading the filter back
         * from the shared API later could return one set by another task.
         */
        private ContentFilter filter;

        @Override
        protected void onPreExecute() {
            loading_view.setVisibility(View.VISIBLE);
            loading_view.setText("Loading");

        }

        @Override
        protected List<Anime> doInBackground(ContentFilter... params) {
            // The filter is set on the shared API object before the front page is fetched, and it
            // is also kept for the title. The lock keeps a parallel task from changing the filter
            // in between.
            synchronized (Session.getInstance().getApi()) {
                Session.getInstance().getApi().setFrontpageFilter(params[0]);

                filter = params[0];
                return Session.getInstance().getApi().getFrontpage();
            }
        }

        @Override
        protected void onPostExecute(List<Anime> result) {
            setTitle(filter.titlefy());
            AnimeCoverAdapter mAdapter = new AnimeCoverAdapter(result, MainActivity.this);
            mRecyclerView.setAdapter(mAdapter);
            loading_view.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onItemClick; it shows the prompt on every second call, starting with the first.
     * It uses threshold 3, unlike the startup dialog's 4, and sets no session count.
     */
    private void alertRatingDialog()
    {
        if(rateCount % rateDisplay == 0) {
            final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                    .threshold(3)
                    .ratingBarColor(R.color.bright_blue)
                    .title("Hi \u2764\uFE0F! do you like this app ? we would love \u2764\uFE0F some rating from you !!")
                    .build();
            ratingDialog.show();
        }
        rateCount++;
    }
}
