/*
 * Handles a tap on a row of the download-mode resolution dialog. It starts the download service
 * with a config built from the fragment's anime and the chosen video, then closes the dialog.
 */
package com.ixvoro.nineanimeandroid.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixvoro.nineanimeandroid.api.data.Video;
import com.ixvoro.nineanimeandroid.downloader.RutoDownloadConfig;
import com.ixvoro.nineanimeandroid.downloader.RutoDownloadService;

import java.util.List;

class DownloadVideoClickListener implements AdapterView.OnItemClickListener {
    final List<Video> videos;
    final Dialog dialog;
    /**
     * Gives access to the owning fragment, whose activity starts the service and whose anime goes
     * into the config.
     */
    final EpisodesFragment.DownloadVideoTask task;
    DownloadVideoClickListener(EpisodesFragment.DownloadVideoTask task, List<Video> videos, Dialog dialog) {
        this.task = task;
        this.videos=videos;
        this.dialog=dialog;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The position indexes the list the dialog rows were built from.
        Video video = videos.get(position);
        // An explicit intent, so only the download service receives it.
        Intent intent = new Intent(task.fragment.getActivity(), RutoDownloadService.class);
        intent.putExtra(RutoDownloadService.KEY_CONFIG, new RutoDownloadConfig(this.task.fragment.anime, video));
        task.fragment.getActivity().startService(intent);
        dialog.dismiss();
    }
}
