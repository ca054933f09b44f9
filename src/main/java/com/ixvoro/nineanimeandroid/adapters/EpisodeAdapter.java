/*
 * Lists episodes in a RecyclerView using the platform's one-line list item, whose root is itself a
 * TextView. The holder keeps that view as both the row and the label. Each bind sets the episode
 * name and a click listener for that episode.
 */
package com.ixvoro.nineanimeandroid.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoro.nineanimeandroid.api.data.Episode;
import com.ixvoro.nineanimeandroid.listeners.ItemClickListener;

import java.util.List;

/**
 * One row per episode, showing its name; a tap hands the episode to the listener.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.ViewHolder> {
    private final List<Episode> episodes;
    private final ItemClickListener<Episode> listener;

    public EpisodeAdapter(List<Episode> episodes, ItemClickListener<Episode> listener) {
        this.episodes = episodes;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds because the root of simple_list_item_1 is a TextView.
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Episode episode = episodes.get(position);
        holder.name.setText(episode.getName());
        // The listener sits on the TextView, which is the whole row here, so a click anywhere on
        // the row reaches it.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(episode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
