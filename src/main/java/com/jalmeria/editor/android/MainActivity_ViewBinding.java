/*
 * Connects MainActivity to its layout: the constructor looks up each of five views in source,
 * casts it into the matching field of target and gives it a click listener that forwards to
 * onViewClicked. The looked-up views are also kept here so unbind can later remove those
 * listeners. unbind clears target's fields and the listeners and may run once; target being null
 * marks the binding as cleared.
 */
package com.jalmeria.editor.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; set to null by unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  private View homeSettingView;

  private View homeSlimLayoutView;

  private View homeSexyLayoutView;

  private View homeTallerLayoutView;

  private View adLayoutView;

  @UiThread public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the id is absent from source, so a
    // layout missing any of these views fails here rather than later.
    view = Utils.findRequiredView(source, R.id.home_setting, "field 'homeSetting' and method 'onViewClicked'");
    target.homeSetting = Utils.castView(view, R.id.home_setting, "field 'homeSetting'", ImageView.class);
    homeSettingView = view;
    // The debouncing listener ignores clicks until a posted task re-enables it, so a double tap
    // starts only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_slim_layout, "field 'homeSlimLayout' and method 'onViewClicked'");
    target.homeSlimLayout = Utils.castView(view, R.id.home_slim_layout, "field 'homeSlimLayout'", LinearLayout.class);
    homeSlimLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_sexy_layout, "field 'homeSexyLayout' and method 'onViewClicked'");
    target.homeSexyLayout = Utils.castView(view, R.id.home_sexy_layout, "field 'homeSexyLayout'", LinearLayout.class);
    homeSexyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_taller_layout, "field 'homeTallerLayout' and method 'onViewClicked'");
    target.homeTallerLayout = Utils.castView(view, R.id.home_taller_layout, "field 'homeTallerLayout'", LinearLayout.class);
    homeTallerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The ad container also forwards taps; onViewClicked sends them to its default branch.
    view = Utils.findRequiredView(source, R.id.ad_layout, "field 'adLayout' and method 'onViewClicked'");
    target.adLayout = Utils.castView(view, R.id.ad_layout, "field 'adLayout'", FrameLayout.class);
    adLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override @CallSuper public void unbind() {
    MainActivity target = this.target;
    // A second call throws, since the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeSetting = null;
    target.homeSlimLayout = null;
    target.homeSexyLayout = null;
    target.homeTallerLayout = null;
    target.adLayout = null;

    // Detaching the listeners drops their reference to target, so the views no longer keep the
    // activity alive.
    homeSettingView.setOnClickListener(null);
    homeSettingView = null;
    homeSlimLayoutView.setOnClickListener(null);
    homeSlimLayoutView = null;
    homeSexyLayoutView.setOnClickListener(null);
    homeSexyLayoutView = null;
    homeTallerLayoutView.setOnClickListener(null);
    homeTallerLayoutView = null;
    adLayoutView.setOnClickListener(null);
    adLayoutView = null;
  }
}
