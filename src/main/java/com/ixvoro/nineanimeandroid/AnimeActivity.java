/*
 * Opens one anime's screen from the Parcelable in the "anime" extra. The title goes to the action
 * bar, and a two-page pager holds a detail fragment and an episode fragment built from the same
 * anime. The tab strip is bound to the pager, so its labels come from the adapter's titles.
 */
package com.ixvoro.nineanimeandroid;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ixvoro.nineanimeandroid.api.data.Anime;
import com.ixvoro.nineanimeandroid.fragments.DetailFragment;
import com.ixvoro.nineanimeandroid.fragments.EpisodesFragment;
import com.ixvoro.nineanimeandroid.fragments.FragmentViewPager;

/**
 * Shows the anime of the "anime" extra in two tabs: its details and its episodes.
 */
public class AnimeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime);
        // The intent must carry this extra; without it anime is null and getTitle on the next line
        // throws.
        Anime anime = getIntent().getParcelableExtra("anime");
        setTitle(anime.getTitle());

        FragmentViewPager adapter = new FragmentViewPager(getSupportFragmentManager());
        // The order of add calls decides the tab order: Details first, Episodes second.
        adapter.add(DetailFragment.newInstance(anime), "Details");
        adapter.add(EpisodesFragment.newInstance(anime), "Episodes");
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewpager);

        // The favorite may change here, so MainActivity refreshes its listing on return.
        setResult(RESULT_OK);
    }
}
