/*
 * Fills and clears the two TextView fields of TallerView by looking up their ids under a given
 * root view, following the Butter Knife Unbinder pattern.
 */
package com.jalmeria.editor.android.function.taller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmeria.editor.android.R;

public class TallerView_ViewBinding implements Unbinder {
  private TallerView target;

  @UiThread
  public TallerView_ViewBinding(TallerView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.appVersionname = Utils.findRequiredViewAsType(source, R.id.app_versionname, "field 'appVersionname'", TextView.class);
    target.privacy = Utils.findRequiredViewAsType(source, R.id.privacy, "field 'privacy'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TallerView target = this.target;
    // A second unbind is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appVersionname = null;
    target.privacy = null;
  }
}
