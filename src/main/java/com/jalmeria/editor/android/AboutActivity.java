/*
 * Shows an about screen: onCreate binds the views through ButterKnife, fills the version label,
 * calls the ad manager for an interstitial and for a banner in adLayout, and wires clicks so the
 * privacy entries open a web page and the back view finishes. The Unbinder kept from bind is
 * released in onDestroy, so the bound fields are usable only between those two callbacks.
 */
package com.jalmeria.editor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalmeria.editor.android.utils.AdManager;

import java.util.List;

public class AboutActivity extends AppCompatActivity {
    @BindView(R.id.appname)
    TextView appname;
    @BindView(R.id.privacy_tip)
    TextView privacyTip;
    @BindView(R.id.ad_layout)
    FrameLayout adLayout;
    @BindView(R.id.app_versionname)
    TextView appVersionname;
    @BindView(R.id.privacy)
    TextView privacy;
    /**
     * Holds what ButterKnife.bind returned; it stays null until onCreate runs, hence the null
     * check in onDestroy.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; the field accesses below would otherwise fail.
        unbinder = ButterKnife.bind(this);
        appVersionname.setText(getString(R.string.version) + " : 1.0.1.0806");
        AdManager.Ads.getInstance().showInterstitial(this);
        // adLayout is set here only because bind already ran above.
        AdManager.Ads.getInstance().showBanner(this, adLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AdManager.Ads.getInstance().showInterstitial(this);
    }

    /**
     * Clicks on appname and app_versionname also arrive here but match no case, so they do
     * nothing.
     */
    @OnClick({R.id.appname, R.id.privacy_tip, R.id.app_versionname, R.id.privacy, R.id.back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.privacy:
            case R.id.privacy_tip:
                openWebsite();
                break;
            case R.id.back:
                AdManager.Ads.getInstance().showInterstitial(this);
                finish();
                break;
        }
    }

    private void openWebsite() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://privacy.example/home");
            intent.setData(uri);
            // Looks up which activities can handle the view intent and pins the intent to the
            // first match's package; if none match, nothing is started.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfo != null && resInfo.size() > 0) {
                ResolveInfo ri = resInfo.get(0);
                String packageName = ri.activityInfo.packageName;
                intent.setPackage(packageName);
                startActivity(intent);
            }
        } catch (Throwable throwable) {
            // Any failure while resolving or starting is printed and swallowed, so the about
            // screen stays open.
            throwable.printStackTrace();
        }
    }

    public static void startAboutActivity(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running before onCreate reached the bind call.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
