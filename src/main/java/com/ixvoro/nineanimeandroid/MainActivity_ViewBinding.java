/*
 * Binds the loading_view TextView of a MainActivity from its inflated view tree in the
 * constructor. unbind nulls that field and drops the target.
 */
package com.ixvoro.nineanimeandroid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Looks up each bound MainActivity field by id and clears them again in unbind.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.loading_view = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loading_view'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one nulled target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loading_view = null;

    this.target = null;
  }
}
