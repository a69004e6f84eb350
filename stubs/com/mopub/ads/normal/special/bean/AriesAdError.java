// Stand-in for the ad SDK's error type: an ad service is not rebuilt here; no ad is fetched, so no
// error is ever reported. The project only casts to this type.
package com.mopub.ads.normal.special.bean;

public class AriesAdError {
}
