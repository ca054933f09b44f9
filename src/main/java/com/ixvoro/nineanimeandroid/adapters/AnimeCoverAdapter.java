/*
 * Feeds a RecyclerView from a list of anime it keeps by reference, so changes to the caller's list
 * show once the caller notifies the adapter. Each bound cell gets the title text, a cover that
 * Picasso loads from the image link, and a click listener that passes on the anime it was bound
 * with.
 */
package com.ixvoro.nineanimeandroid.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.nineanimeandroid.R;
import com.ixvoro.nineanimeandroid.api.data.Anime;
import com.ixvoro.nineanimeandroid.listeners.ItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One cell per anime: its cover and title; a tap hands the anime to the listener.
 */
public class AnimeCoverAdapter extends RecyclerView.Adapter<AnimeCoverAdapter.ViewHolder> {
    private final List<Anime> animes;
    private final ItemClickListener<Anime> listener;

    public AnimeCoverAdapter(List<Anime> animes, ItemClickListener<Anime> listener) {
        this.animes = animes;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anime, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This is final so the click listener captures the anime of this bind; a recycled holder
        // gets a new listener on its next bind.
        final Anime anime = animes.get(position);
        holder.title.setText(anime.getTitle());
        // Picasso loads the cover asynchronously into the reused ImageView.
        Picasso.with(holder.cover.getContext()).load(anime.getImagelink()).into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(anime);
            }
        });
    }

    @Override
    public int getItemCount() {
        return animes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            // The ids come from item_anime; the views are looked up once per holder, not on every
            // bind.
            cover = (ImageView) view.findViewById(R.id.cover);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
