/*
 * Wires AboutActivity's views for ButterKnife. The constructor looks up each required view in
 * source, assigns the typed fields on the target, and routes clicks from five views to
 * target.onViewClicked through debouncing listeners. Each clickable view is also kept in a field
 * here so that unbind can detach its listener. unbind clears the target's fields and the listeners
 * and can succeed only once; a second call throws.
 */
package com.jalmeria.editor.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * unbind nulls this field, and the null value also serves as the marker that the bindings were
   * already cleared.
   */
  private AboutActivity target;

  private View appNameView;
  private View privacyTipView;
  private View appVersionView;
  private View privacyView;
  private View backView;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent from source; the description string names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.appname, "field 'appname' and method 'onViewClicked'");
    target.appname = Utils.castView(view, R.id.appname, "field 'appname'", TextView.class);
    appNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_tip, "field 'privacyTip' and method 'onViewClicked'");
    target.privacyTip = Utils.castView(view, R.id.privacy_tip, "field 'privacyTip'", TextView.class);
    privacyTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // adLayout only gets a typed field and no listener, so no view is kept for it in this class.
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.app_versionname, "field 'appVersionname' and method 'onViewClicked'");
    target.appVersionname = Utils.castView(view, R.id.app_versionname, "field 'appVersionname'", TextView.class);
    appVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "field 'privacy' and method 'onViewClicked'");
    target.privacy = Utils.castView(view, R.id.privacy, "field 'privacy'", TextView.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back view has no field on the target; only its click listener is bound, and the view is
    // kept in backView so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appname = null;
    target.privacyTip = null;
    target.adLayout = null;
    target.appVersionname = null;
    target.privacy = null;

    // Removing each listener drops the views' references to the target through the anonymous
    // listener classes.
    appNameView.setOnClickListener(null);
    appNameView = null;
    privacyTipView.setOnClickListener(null);
    privacyTipView = null;
    appVersionView.setOnClickListener(null);
    appVersionView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
