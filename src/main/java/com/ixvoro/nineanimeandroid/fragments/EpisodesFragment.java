/*
 * Shows an anime's episodes, one tab per mirror, with a floating button that toggles between
 * watching and downloading. Tapping an episode starts a background task that fetches its videos.
 * Back on the UI thread, the task lists their resolutions in a dialog. In watch mode the chosen
 * row plays at once; in download mode it goes to a listener that starts the download service. The
 * anime comes from the fragment's arguments and is read in onCreate, before the view is built.
 */
package com.ixvoro.nineanimeandroid.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.nineanimeandroid.R;
import com.ixvoro.nineanimeandroid.api.data.Anime;
import com.ixvoro.nineanimeandroid.api.data.Episode;
import com.ixvoro.nineanimeandroid.api.data.Mirror;
import com.ixvoro.nineanimeandroid.api.data.Video;
import com.ixvoro.nineanimeandroid.listeners.ItemClickListener;
import com.ixvoro.nineanimeandroid.utils.Helper;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class EpisodesFragment extends Fragment implements View.OnClickListener, ItemClickListener<Episode> {
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.tabs)
    TabLayout tab_view;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    /**
     * False means watch mode. It is read when an episode is tapped, so a flip affects only later
     * taps, not tasks already running.
     */
    private boolean downloadMode = false;
    /**
     * Package-visible so the download listener can put it into the download config.
     */
    Anime anime;

    /**
     * The anime travels as a Parcelable argument under "anime", the key onCreate reads back;
     * arguments survive fragment re-creation, unlike constructor fields.
     */
    public static EpisodesFragment newInstance(Anime anime) {

        EpisodesFragment fragment = new EpisodesFragment();
        Bundle args = new Bundle();
        args.putParcelable("anime", anime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to come from newInstance; without arguments getArguments returns
        // null and this line throws.
        anime = getArguments().getParcelable("anime");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episodes, parent, false);
        ButterKnife.bind(this, view);
        FragmentViewPager adapter = new FragmentViewPager(getChildFragmentManager());
        // One page and one tab per mirror, in the mirrors' order, each titled with the mirror's
        // name.
        for (Mirror mirror : anime.getMirrors()) {
            adapter.add(EpisodeFragment.newInstance(mirror.getEpisodes()), mirror.getName());
        }
        viewpager.setAdapter(adapter);
        // Called after setAdapter so the tabs are built from the pages just added.
        tab_view.setupWithViewPager(viewpager);
        fab.setOnClickListener(this);
        return view;
    }

    /**
     * Toggles the mode with a fade: the button fades out, the icon and the flag change when that
     * fade ends, and then the button fades back in.
     */
    @Override
    public void onClick(View v) {
        final Animation anim_out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is picked from the old value before the flip: leaving download mode
                // shows the play icon, and entering it shows the download icon.
                fab.setImageResource(downloadMode ? R.drawable.ic_play_arrow_white_24dp : R.drawable.ic_file_download_white_24dp);
                downloadMode = !downloadMode;
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                fab.startAnimation(anim_in);
            }
        });
        fab.startAnimation(anim_out);
    }

    @Override
    public void onItemClick(Episode item) {
        // Runs on the parallel pool so a slow fetch does not hold up another tap's task; the mode
        // is read now, so each tap gets the task for the current mode.
        AsyncTaskCompat.executeParallel(downloadMode ? new DownloadVideoTask() : new WatchViewTask(), item);
    }

    /**
     * Fetches the tapped episode's videos off the UI thread and, back on it, offers them by
     * resolution.
     */
    class WatchViewTask extends AsyncTask<Episode, Void, List<Video>> {

        @Override
        protected List<Video> doInBackground(Episode... params) {
            // Stays null when the lookup fails, and onPostExecute then says so.
            List<Video> videos = null;
            try {
                // Only the first episode is used; onItemClick always passes exactly one.
                videos = params[0].getVideos();
            } catch (JSONException | ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            return videos;
        }

        @Override
        protected void onPostExecute(final List<Video> videos) {
            // An empty list still opens a dialog, but it has no rows. Once the fragment has left
            // its activity, nothing is shown.
            if (videos != null && isAdded()) {
                // Titles line up index for index with the video list, so a row's position picks
                // its video.
                String[] titles = new String[videos.size()];
                for (int i = 0; i < videos.size(); i++)
                    titles[i] = videos.get(i).getResolution();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                View convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_list, null);
                alertDialog.setView(convertView);
                alertDialog.setTitle("Download Quality");
                ListView lv = (ListView) convertView.findViewById(R.id.listView1);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles);
                lv.setAdapter(adapter);
                // The listener is attached after show() because it needs the dialog it closes.
                final Dialog dialog = alertDialog.show();
                // Dispatched virtually, so DownloadVideoTask swaps in its own listener here.
                lv.setOnItemClickListener(videoClickListener(videos, dialog));
            }
            else if (isAdded())
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Could not load the videos", Snackbar.LENGTH_SHORT).show();
        }

        /**
         * What a tap on a resolution row does: here, play that video.
         */
        AdapterView.OnItemClickListener videoClickListener(final List<Video> videos, final Dialog dialog) {
            return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog closes first, and then the row's link and type go to the player
                    // helper.
                    dialog.dismiss();
                    Video video = videos.get(position);
                    Helper.playMedia(getActivity(), video.getLink(), video.getType());
                }
            };
        }
    }

    /**
     * Fetches the videos and shows the same resolution dialog; the chosen row is downloaded.
     */
    class DownloadVideoTask extends WatchViewTask {
        /**
         * Captures the enclosing fragment so the separate download listener can reach its activity
         * and anime.
         */
        final EpisodesFragment fragment = EpisodesFragment.this;

        @Override
        AdapterView.OnItemClickListener videoClickListener(List<Video> videos, Dialog dialog) {
            return new DownloadVideoClickListener(this, videos, dialog);
        }
    }
}
