/* Stand-in for Google Mobile Ads (play-services-ads is not served): only what the SDK calls. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/** An Ad Manager interstitial: loaded and shown as an AdMob one. */
public class PublisherInterstitialAd extends InterstitialAd {

    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        // Targeting is dropped here; the SDK sends it.
        loadAd((com.google.android.gms.ads.AdRequest) null);
    }
}
