/*
 * Connects a DetailFragment's view fields to a layout for ButterKnife. The constructor looks up
 * each view by id in the given root, checks its type and assigns it to the matching field. unbind
 * sets every one of those fields back to null. The quoted field names are used only in the
 * messages when a lookup fails.
 */
package com.ixvoro.nineanimeandroid.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.nineanimeandroid.R;

public class DetailFragment_ViewBinding<T extends DetailFragment> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings are gone.
   */
  protected T target;

  @UiThread
  public DetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each id must be present in the layout and of the given view type, or the lookup fails.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.title_view = Utils.findRequiredViewAsType(source, R.id.title, "field 'title_view'", TextView.class);
    target.avatar_view = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar_view'", ImageView.class);
    target.expanded_avatar_view = Utils.findRequiredViewAsType(source, R.id.expanded_avatar, "field 'expanded_avatar_view'", ImageView.class);
    target.synonyms_view = Utils.findRequiredViewAsType(source, R.id.synonyms, "field 'synonyms_view'", TextView.class);
    target.genre_view = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genre_view'", TextView.class);
    target.score_view = Utils.findRequiredViewAsType(source, R.id.score, "field 'score_view'", TextView.class);
    target.status_view = Utils.findRequiredViewAsType(source, R.id.status, "field 'status_view'", TextView.class);
    target.date_view = Utils.findRequiredViewAsType(source, R.id.date, "field 'date_view'", TextView.class);
    target.description_view = Utils.findRequiredViewAsType(source, R.id.description, "field 'description_view'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.title_view = null;
    target.avatar_view = null;
    target.expanded_avatar_view = null;
    target.synonyms_view = null;
    target.genre_view = null;
    target.score_view = null;
    target.status_view = null;
    target.date_view = null;
    target.description_view = null;

    // Dropping the reference marks this binding as cleared.
    this.target = null;
  }
}
