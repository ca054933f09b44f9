/*
 * Checks the episodes tab of AnimeActivity and the download service against the test server. Each
 * test opens the screen for front page anime 0 and keeps the episodes fragment's view. Tests tap
 * an episode on the first mirror's page and pick a resolution from the dialog that lists its
 * videos. They check that play mode starts a view intent and download mode starts
 * RutoDownloadService with a matching config. They also check that the service writes the server's
 * exact bytes, keeps parallel downloads apart, and resumes or rewrites a partial file.
 */
package com.ixvoro.nineanimeandroid;

import static com.ixvoro.nineanimeandroid.TestServer.await;
import static com.ixvoro.nineanimeandroid.TestServer.bind;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvoro.nineanimeandroid.api.data.Anime;
import com.ixvoro.nineanimeandroid.api.data.Video;
import com.ixvoro.nineanimeandroid.downloader.RutoDownloadConfig;
import com.ixvoro.nineanimeandroid.downloader.RutoDownloadService;
import com.ixvoro.nineanimeandroid.fragments.EpisodesFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EpisodesTest {
    private String server;
    private Anime anime;
    private ActivityController<AnimeActivity> controller;
    private AnimeActivity activity;
    private View episodes;

    @Before
    public void openMoonlitBakery() throws Exception {
        // start returns the server's base address, which is used to predict the video links.
        server = TestServer.start();
        // getFrontpage blocks until the server answers, so anime is ready for the intent.
        anime = Session.getInstance().getApi().getFrontpage().get(0);
        // The anime goes in as a Parcelable extra under "anime", the key AnimeActivity reads.
        controller = Robolectric.buildActivity(AnimeActivity.class, new Intent().putExtra("anime", anime)).setup();
        activity = controller.get();
        // The loop keeps the EpisodesFragment's view and skips the details page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof EpisodesFragment)
                episodes = fragment.getView();
    }

    private void tapEpisode() {
        // The inner pager's first child is the first mirror's episode list, and position 1 is its
        // second episode.
        bind((RecyclerView) ((ViewGroup) episodes.findViewById(R.id.viewpager)).getChildAt(0), 1).itemView.performClick();
    }

    /** Taps the second episode of the first mirror and chooses 720p in the dialog that comes up. */
    private void tapEpisodeAndChoose720p() throws Exception {
        tapEpisode();
        // The resolution dialog comes only after the video lookup, so the test polls for it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ListView resolutions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals("360p", resolutions.getAdapter().getItem(0));
        assertEquals("720p", resolutions.getAdapter().getItem(1));
        shadowOf(resolutions).performItemClick(1);
    }

    private byte[] fetch(String link) throws Exception {
        // Reads the link straight from the test server, giving the bytes a download must match.
        try (InputStream in = new URL(link).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Runs the download service with this config until its notification shows the full size. */
    private Notification download(RutoDownloadConfig config) throws Exception {
        // startCommand delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(RutoDownloadService.class, new Intent().putExtra(RutoDownloadService.KEY_CONFIG, config)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download counts as done once the progress maximum is known and the progress equals
        // it; a maximum of 0 is never taken as complete.
        await(() -> {
            // The service posts its progress under id 1337.
            Notification notification = shadowOf(manager).getNotification(1337);
            return notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0
                    && notification.extras.getInt(Notification.EXTRA_PROGRESS) == notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX);
        });
        return shadowOf(manager).getNotification(1337);
    }

    @Test
    public void tabsFollowTheMirrors() {
        TabLayout tabs = (TabLayout) episodes.findViewById(R.id.tabs);
        // The server's two mirrors give two tabs, each named after its mirror.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Mirror A", tabs.getTabAt(0).getText());
        assertEquals("Mirror B", tabs.getTabAt(1).getText());
    }

    @Test
    public void choosingAResolutionPlaysItsLink() throws Exception {
        tapEpisodeAndChoose720p();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The played link is exactly the server's 720p link, sent with its MIME type.
        assertEquals(server + "video/4-0-2/720p", play.getDataString());
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void leavingBeforeTheVideosArriveShowsNoDialog() {
        List<Runnable> lookups = new ArrayList<>();
        // Lookups are queued instead of run, so the screen can be destroyed while its task is
        // still pending.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        tapEpisode();
        controller.pause().stop().destroy();
        // Running the queued lookups after destroy checks that a late result puts no dialog on the
        // gone activity.
        lookups.forEach(Runnable::run);
        // Idling lets any posted result handler run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadModeStartsTheServiceForTheChosenVideo() throws Exception {
        // The floating action button switches the episodes screen into download mode.
        episodes.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapEpisodeAndChoose720p();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(RutoDownloadService.class.getName(), service.getComponent().getClassName());
        RutoDownloadConfig config = service.getParcelableExtra(RutoDownloadService.KEY_CONFIG);
        assertEquals(server + "video/4-0-2/720p", config.getVideo().getLink());
        // The config's anime equals the screen's anime by id.
        assertEquals(anime, config.getAnime());
    }

    @Test
    public void serviceSavesTheServersBytesIntoDownloads() throws Exception {
        // This is the video the dialog would pick: mirror 0, episode index 1, video index 1.
        Video video = anime.getMirrors().get(0).getEpisodes().get(1).getVideos().get(1);
        byte[] bytes = fetch(video.getLink());
        Notification notification = download(new RutoDownloadConfig(anime, video));
        // The final progress equals the byte count, so progress is counted in bytes.
        assertEquals(bytes.length, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        // Without a destination, the file goes to the app's external Downloads folder, under a
        // name built from the anime, the episode and the resolution, as this expected name shows.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Moonlit Bakery - Episode 2 720p.mp4");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void parallelDownloadsEachSaveTheirOwnVideoAndARestartWithoutIntentStops() throws Exception {
        List<Runnable> downloads = new ArrayList<>();
        // Queues each download task, so every start command is issued before any task runs.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        List<Video> videos = anime.getMirrors().get(0).getEpisodes().get(0).getVideos();
        ServiceController<RutoDownloadService> service = Robolectric.buildService(RutoDownloadService.class).create();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            // Each video gets its own temp file, so a mix-up between downloads would show in the
            // byte check.
            files.add(File.createTempFile("video", ".mp4"));
            // The start ids 1, 2 and so on differ per command, one command per video.
            service.withIntent(new Intent().putExtra(RutoDownloadService.KEY_CONFIG,
                    new RutoDownloadConfig(anime, videos.get(i)).setDestination(files.get(i).getPath()))).startCommand(0, i + 1);
        }
        downloads.forEach(Runnable::run);
        for (int i = 0; i < videos.size(); i++)
            assertArrayEquals(fetch(videos.get(i).getLink()), Files.readAllBytes(files.get(i).toPath()));

        // A null intent, which the system passes when it restarts a service, is answered with
        // START_NOT_STICKY, so the service is not restarted again.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, 0, 3));
    }

    @Test
    public void partlyWrittenFileIsCompletedWhenAppendingAndRewrittenOtherwise() throws Exception {
        // The first video of the first episode on mirror 1.
        Video video = anime.getMirrors().get(1).getEpisodes().get(0).getVideos().get(0);
        byte[] bytes = fetch(video.getLink());
        // the part already there is marked, so a resumed download keeps it and a new one replaces it
        byte[] part = new byte[1000];
        // With append, the expected file is the 1000 marker bytes followed by the server's bytes
        // from offset 1000, at the same total length. Without append, it is the server's bytes
        // alone.
        Arrays.fill(part, (byte) 'x');
        byte[] resumed = bytes.clone();
        System.arraycopy(part, 0, resumed, 0, part.length);
        File file = File.createTempFile("video", ".mp4");
        for (boolean append : new boolean[] {true, false}) {
            // The partial file is rewritten before each pass, so both cases start from the same
            // file.
            Files.write(file.toPath(), part);
            // shouldAppend returns the config, so the calls chain into download.
            download(new RutoDownloadConfig(anime, video).setDestination(file.getPath()).shouldAppend(append));
            assertArrayEquals(append ? resumed : bytes, Files.readAllBytes(file.toPath()));
        }
    }
}
