// Stand-in for the ad SDK's banner node: an ad service is not rebuilt here; no ad is fetched or
// shown, so no node is ever handed out.
package com.mopub.ads.normal.special.bean;

import android.view.ViewGroup;

public class AdBannerNode {
    /**
     * Does nothing: there is no ad view to add to the container.
     */
    public void show(ViewGroup container) {
    }
}
