/*
 * Lists episodes in a vertical RecyclerView with dividers. The list arrives through the fragment
 * arguments set by newInstance, and item clicks are routed to the parent fragment.
 */
package com.ixvoro.nineanimeandroid.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoro.nineanimeandroid.R;
import com.ixvoro.nineanimeandroid.adapters.EpisodeAdapter;
import com.ixvoro.nineanimeandroid.api.data.Episode;
import com.ixvoro.nineanimeandroid.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class EpisodeFragment extends Fragment {

    /**
     * Argument key shared by newInstance and onCreate.
     */
    public static final String KEY_EPISODES = "episodes";

    private List<Episode> episodes;

    public static EpisodeFragment newInstance(List<Episode> episodes) {
        EpisodeFragment fragment = new EpisodeFragment();
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        args.putParcelableArrayList(KEY_EPISODES, (ArrayList<? extends Parcelable>) episodes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        episodes = getArguments().getParcelableArrayList(KEY_EPISODES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.content_recyclerview, parent, false);
        view.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Declares that adapter changes do not change the RecyclerView's own size.
        view.setHasFixedSize(true);
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The parent fragment must implement ItemClickListener, or the cast throws.
        view.setAdapter(new EpisodeAdapter(episodes, (ItemClickListener) getParentFragment()));
        return view;
    }
}
