/*
 * Downloads one video per start command on a background AsyncTask and shows its progress in a
 * notification. onStartCommand reads the config from the intent, posts the notification and starts
 * a DownloadTask in parallel. The task first sends a HEAD request to learn the total size, then a
 * GET, with a Range header when resuming, and streams the body into the destination file. It
 * publishes progress to the UI thread, where the notification is updated. Every download uses the
 * same notification id.
 */
package com.ixvoro.nineanimeandroid.downloader;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.os.AsyncTaskCompat;

import com.ixvoro.nineanimeandroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RutoDownloadService extends Service {

    /**
     * Extra key under which the caller puts the RutoDownloadConfig parcelable.
     */
    public static final String KEY_CONFIG = "config";
    private static int ID_DOWNLOAD = 1337;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private RutoDownloadConfig config;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the system killed the service brings no intent, so nothing is left to download.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Each start replaces this field, and the DownloadTask created next copies it, so a task
        // already running keeps its own config.
        config = intent.getParcelableExtra(KEY_CONFIG);
        startNotification();
        AsyncTaskCompat.executeParallel(new DownloadTask());
        // After a kill the system restarts the service with a null intent, which the check above
        // handles.
        return START_STICKY;
    }

    private void startNotification() {
        notificationBuilder = new NotificationCompat.Builder(this);
        // Title and tag are joined with no separator.
        notificationBuilder.setContentTitle("Downloading " + config.getAnime().getTitle() + config.getVideo().getTag())
                .setSmallIcon(R.drawable.ic_file_download_white_24dp);
        notificationManager.notify(ID_DOWNLOAD, notificationBuilder.build());
    }

    class DownloadTask extends AsyncTask<Void, RutoDownloadService.DownloadProgress, Boolean> {
        // Each download keeps its own config and connection, as downloads run in parallel.
        private final RutoDownloadConfig config = RutoDownloadService.this.config;
        private HttpURLConnection conn;

        @Override
        protected void onProgressUpdate(DownloadProgress... values) {
            notificationBuilder.setProgress(values[0].max, values[0].progress, false);
            // Shows MiB to two decimals; for example, 5242880 of 10485760 bytes shows
            // "5.00/10.00".
            notificationBuilder.setContentText(String.format("%.2f/%.2f", (double) values[0].progress / 1024d / 1024d, (double) values[0].max / 1024d / 1024d));
            notificationManager.notify(ID_DOWNLOAD, notificationBuilder.build());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                conn = (HttpURLConnection) new URL(config.getVideo().getLink()).openConnection();
                conn.addRequestProperty("User-Agent", "Mozilla/4.76");
                // The HEAD request fetches only headers, and getInputStream below is what sends
                // it.
                conn.setRequestMethod("HEAD");
                conn.setReadTimeout(config.getTimeout());
                conn.setConnectTimeout(config.getTimeout());
                conn.getInputStream();
                // The reported length of the whole video becomes the 100% mark of the progress
                // bar.
                int max = Integer.parseInt(conn.getHeaderField("content-length"));
                // Publishing zero first shows the bar with its maximum before any data arrives.
                publishProgress(new DownloadProgress(max,0));
                conn.getInputStream().close();
                conn.disconnect();

                File file = new File(getDestination(config));
                file.getParentFile().mkdirs();
                // Resumes after the bytes a former download left, when appending is on.
                int progress = config.appendable() ? (int) file.length() : 0;
                conn = (HttpURLConnection) new URL(config.getVideo().getLink()).openConnection();
                conn.addRequestProperty("User-Agent", "Mozilla/4.76");
                conn.setReadTimeout(config.getTimeout());
                conn.setConnectTimeout(config.getTimeout());
                // Asks for everything after the bytes already on disk; for example, a 4096-byte
                // file gives "bytes=4096-".
                if (progress > 0)
                    conn.addRequestProperty("Range", "bytes=" + progress + "-");
                // A server that ignores the range sends the whole video, which is then written anew.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                    progress = 0;
                InputStream in = conn.getInputStream();
                // Appends only when a partial response is resuming the file, otherwise the file is
                // truncated and written from the start.
                OutputStream out = new FileOutputStream(file, progress > 0);
                byte[] buffer = new byte[config.getBufferSize()];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    progress += read;
                    // Publishes each whole percent only, so a large video does not flood the notification.
                    if (progress * 100L / max != (progress - read) * 100L / max)
                        publishProgress(new DownloadProgress(max, progress));
                }
                out.close();
                in.close();
                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                // conn is still null when the URL fails before the first connection is opened.
                if (conn != null)
                    conn.disconnect();
                return false;
            }
            return true;
        }
    }

    /**
     * The config's destination, or else a file in the app's Downloads folder named from the
     * anime title and the video tag, with the extension of the video's MIME type.
     */
    private String getDestination(RutoDownloadConfig config) {
        if (config.getDestination() != null)
            return config.getDestination();
        String type = config.getVideo().getType();
        // Characters not allowed in file names become underscores, for example "A/B: C" becomes
        // "A_B_ C".
        String name = (config.getAnime().getTitle() + config.getVideo().getTag()).replaceAll("[\\\\/:*?\"<>|]", "_");
        // The extension is the MIME subtype, for example "video/mp4" gives "mp4"; a type without a
        // slash makes indexOf return -1, so the whole type is used.
        return new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name + "." + type.substring(type.indexOf('/') + 1)).getPath();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and never bound.
        return null;
    }

    /**
     * Byte counts passed from doInBackground to onProgressUpdate.
     */
    static class DownloadProgress {
        int max;
        int progress;

        public DownloadProgress() {
        }

        public DownloadProgress(int max, int progress) {
            this.progress = progress;
            this.max = max;
        }
    }
}
