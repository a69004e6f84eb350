// Stand-in for the ad SDK's banner listener: an ad service is not rebuilt here; no ad is fetched or
// shown, so nothing calls these methods.
package com.mopub.ads.normal.special.listener;

public interface IBannerListener {
    void onAdLoaded(Object node);

    void onAdError(Object error);

    void onAdClick();

    void onAdClose();
}
