// Stand-in for the app's ad manager, which wraps the ad SDK: an ad service is not rebuilt here; no
// ad is fetched or shown, so every call leaves the app as it was.
package com.jalmeria.editor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.mopub.ads.normal.special.listener.IBannerListener;

/**
 * One instance, reached as AdManager.getInstance(), AdManager.Companion.getInstance() or
 * AdManager.Ads.getInstance().
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static final class Companion {
        private Companion() {
        }

        public static AdManager getInstance() {
            return INSTANCE;
        }
    }

    public static final class Ads {
        private Ads() {
        }

        public static AdManager getInstance() {
            return INSTANCE;
        }
    }

    /** Does nothing: there is no ad SDK that needs the context. */
    public void attachContext(Context context) {
    }

    /** Does nothing: there is no ad SDK to start. */
    public void initialize(Context context) {
    }

    /** Does nothing: no ad is fetched, so the container stays as it is. */
    public void loadAd(Activity activity, ViewGroup container) {
    }

    /** Does nothing: no interstitial is shown. */
    public void showInterstitialAd(Activity activity) {
    }

    /** Does nothing: no interstitial is shown. */
    public void showInterstitial(Activity activity) {
    }

    /** Does nothing: no banner is fetched, so the container stays as it is. */
    public void showBanner(Activity activity, ViewGroup container) {
    }

    /** Does nothing: no banner is fetched, so the listener is never called. */
    public void showBanner(Activity activity, ViewGroup container, IBannerListener listener) {
    }
}
