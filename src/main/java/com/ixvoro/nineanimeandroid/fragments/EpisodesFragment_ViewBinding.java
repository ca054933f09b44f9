/*
 * Binds the view pager, tab strip and floating action button of an EpisodesFragment from its
 * inflated view by id, failing at once if any of them is missing or of another type. unbind nulls
 * the three fields and the target, so the fragment no longer holds the views.
 */
package com.ixvoro.nineanimeandroid.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvoro.nineanimeandroid.R;

/**
 * Looks up each bound EpisodesFragment field by id and clears them again in unbind.
 */
public class EpisodesFragment_ViewBinding<T extends EpisodesFragment> implements Unbinder {
  protected T target;

  @UiThread
  public EpisodesFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.tab_view = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tab_view'", TabLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewpager = null;
    target.tab_view = null;
    target.fab = null;

    this.target = null;
  }
}
