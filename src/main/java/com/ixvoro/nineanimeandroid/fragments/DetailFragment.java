/*
 * Shows one anime's details (title, cover, synonyms, genres, score, status, date and description)
 * from an Anime passed in the fragment arguments. It also adds a favorites toggle to the options
 * menu. Tapping the small cover runs a zoom that moves and scales a second, hidden copy of the
 * image from the thumbnail's bounds to the container's, and tapping that copy reverses the zoom.
 * imageAnimator holds whichever animation is running, so a new one can cancel it first.
 */
package com.ixvoro.nineanimeandroid.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.nineanimeandroid.R;
import com.ixvoro.nineanimeandroid.api.data.Anime;
import com.squareup.picasso.Picasso;

public class DetailFragment extends Fragment {
    /**
     * These fields are filled by DetailFragment_ViewBinding when onCreateView calls
     * ButterKnife.bind.
     */
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.title)
    TextView title_view;
    @BindView(R.id.avatar)
    ImageView avatar_view;
    @BindView(R.id.expanded_avatar)
    ImageView expanded_avatar_view;
    @BindView(R.id.synonyms)
    TextView synonyms_view;
    @BindView(R.id.genre)
    TextView genre_view;
    @BindView(R.id.score)
    TextView score_view;
    @BindView(R.id.status)
    TextView status_view;
    @BindView(R.id.date)
    TextView date_view;
    @BindView(R.id.description)
    TextView description_view;

    /**
     * Menu item id used to recognize the favorites toggle in onOptionsItemSelected.
     */
    private static final int ITEM_FAVORITES = 1338;

    private Anime anime;
    private Animator imageAnimator;
    /**
     * The system's short animation time, used for both zoom directions.
     */
    private int animDuration;

    /**
     * Storing the anime in the arguments lets it survive fragment recreation; onCreate reads it
     * back under the same "anime" key.
     */
    public static DetailFragment newInstance(Anime anime) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("anime", anime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        anime = getArguments().getParcelable("anime");
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The filled icon marks a favorite and the outlined icon a non-favorite, matching the
        // swaps in onOptionsItemSelected.
        int resid = anime.isFavorited() ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp;
        menu.add(Menu.NONE, ITEM_FAVORITES, Menu.NONE, "Favorites").setIcon(resid).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the favorite state on the Anime and swaps the icon to match the new state.
        if (item.getItemId() == ITEM_FAVORITES) {
            if (anime.isFavorited()) {
                anime.unfavorite();
                item.setIcon(R.drawable.ic_favorite_border_white_24dp);
            } else {
                anime.favorite();
                item.setIcon(R.drawable.ic_favorite_white_24dp);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, parent, false);
        ButterKnife.bind(this, view);
        // The views must be bound before inflateAnime writes into them.
        inflateAnime(anime);
        return view;
    }

    private void inflateAnime(Anime anime) {
        title_view.setText(anime.getTitle());
        Picasso.with(getActivity()).load(anime.getImagelink()).into(avatar_view);
        // Both images load the same link; the expanded one stays hidden until zoom shows it.
        Picasso.with(getActivity()).load(anime.getImagelink()).into(expanded_avatar_view);
        avatar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoom();
            }
        });

        // Joins the names with "; " and then cuts the trailing separator, so ["A","B"] gives "A;
        // B; " and then "A; B"; an empty list leaves the view untouched.
        String syns = "";
        for (String name : anime.getOtherNames())
            syns += name + "; ";
        if (syns.length() > 1)
            synonyms_view.setText(syns.substring(0, syns.length() - 2));
        String genres = "";
        for (String genre : anime.getGenres())
            genres += genre + ", ";
        if (genres.length() > 1)
            genre_view.setText(genres.substring(0, genres.length() - 2));
        // Appending "" turns the score into its string form.
        score_view.setText(anime.getScore() + "");
        status_view.setText(anime.getStatus());
        date_view.setText(anime.getDate());
        description_view.setText(anime.getDescription());
    }

    private void zoom() {
        // Cancelling first keeps two animations from driving the same view at once.
        if (imageAnimator != null)
            imageAnimator.cancel();

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        avatar_view.getGlobalVisibleRect(startBounds);
        container.getGlobalVisibleRect(finalBounds, globalOffset);
        // Both rects are shifted by the container's global origin, so they are in the container's
        // coordinates, which are the ones View.X and View.Y set.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        final float startScale;
        float deltaWidth, deltaHeight;
        // Widens the start bounds along the side that is narrower in aspect ratio, so the expanded
        // image scales uniformly; for example, final 1000x500 and start 100x100 give startScale
        // 0.2, startWidth 200 and deltaWidth 50, making start 200x100.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The thumbnail is made invisible so only the expanding copy is seen.
        avatar_view.setAlpha(0.0f);
        expanded_avatar_view.setVisibility(View.VISIBLE);
        // A top-left pivot makes scaling grow from the corner that X and Y place.
        expanded_avatar_view.setPivotX(0f);
        expanded_avatar_view.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expanded_avatar_view, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expanded_avatar_view, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expanded_avatar_view, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expanded_avatar_view, View.SCALE_Y, startScale, 1f));
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field on end or cancel tells the next zoom there is nothing left to
                // cancel.
                imageAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                imageAnimator = null;
            }
        });
        set.start();
        imageAnimator = set;

        // Set again on each zoom, so it reverses to this zoom's start bounds and scale.
        expanded_avatar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageAnimator != null) imageAnimator.cancel();

                AnimatorSet set = new AnimatorSet();
                // Single-value animators start from the view's current values, so a reverse begun
                // mid-zoom moves back from where the image is.
                set.play(ObjectAnimator.ofFloat(expanded_avatar_view, View.X, startBounds.left))
                        .with(ObjectAnimator.ofFloat(expanded_avatar_view, View.Y, startBounds.top))
                        .with(ObjectAnimator.ofFloat(expanded_avatar_view, View.SCALE_X, startScale))
                        .with(ObjectAnimator.ofFloat(expanded_avatar_view, View.SCALE_Y, startScale));
                set.setDuration(animDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Whether the reverse ends or is cancelled, the thumbnail comes back and
                        // the copy is hidden.
                        avatar_view.setAlpha(1f);
                        expanded_avatar_view.setVisibility(View.GONE);
                        imageAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        avatar_view.setAlpha(1f);
                        expanded_avatar_view.setVisibility(View.GONE);
                        imageAnimator = null;
                    }
                });
                set.start();
                imageAnimator = set;
            }
        });
    }
}
