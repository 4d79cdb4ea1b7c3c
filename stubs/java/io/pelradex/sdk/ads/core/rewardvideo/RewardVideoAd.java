/* Stand-in for the Improve Digital ad network's ad objects, which cannot be had here: they fill and show as the Google Mobile Ads stand-in does. */
package io.pelradex.sdk.ads.core.rewardvideo;

import android.content.Context;

import io.pelradex.sdk.ads.core.interstitial.InterstitialAd;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAdListener;
import io.pelradex.sdk.ads.providers.AdProvider;

/**
 * One rewarded video of a placement: it loads and shows as an interstitial, and pays one "coins"
 * when it opens.
 */
public class RewardVideoAd extends InterstitialAd {

    public RewardVideoAd(Context context, AdProvider provider, String placementId, RewardVideoAdListener listener) {
        super(context, provider, placementId, null, listener);
    }

    @Override
    protected void onWatched(InterstitialAdListener shownListener) {
        ((RewardVideoAdListener) shownListener).onAdRewarded("coins", 1);
    }
}
