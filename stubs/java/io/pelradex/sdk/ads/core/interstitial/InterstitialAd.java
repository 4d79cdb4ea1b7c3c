/* Stand-in for the Improve Digital ad network's ad objects, which cannot be had here: they fill and show as the Google Mobile Ads stand-in does. */
package io.pelradex.sdk.ads.core.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdLoading;

import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;

/**
 * One full-screen ad of a video or a static placement: filled as the Google Mobile Ads stand-in
 * fills an ad unit, by either id that is not empty, and shown once in that stand-in's AdActivity.
 */
public class InterstitialAd {

    private final Context context;
    private final String videoPlacementId;
    private final String staticPlacementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, AdProvider provider, String videoPlacementId, String staticPlacementId, InterstitialAdListener listener) {
        this.context = context;
        this.videoPlacementId = videoPlacementId;
        this.staticPlacementId = staticPlacementId;
        this.listener = listener;
    }

    public void load() {
        AdLoading.load(videoPlacementId != null && !videoPlacementId.isEmpty() ? videoPlacementId : staticPlacementId, () -> {
            if (listener == null) return;
            loaded = true;
            listener.onAdLoaded();
        }, code -> {
            if (listener != null) listener.onAdFailedToLoad(ErrorCodes.NO_FILL);
        });
    }

    public void show() {
        if (!loaded) {
            listener.onAdFailedToDisplay(ErrorCodes.NOT_LOADED);
            return;
        }
        loaded = false;
        final InterstitialAdListener shownListener = listener;
        AdActivity.show(context, new AdActivity.Shown() {
            public void opened() {
                shownListener.onAdDisplayed();
                onWatched(shownListener);
            }

            public void closed() {
                shownListener.onAdClosed();
            }
        });
    }

    /** What a full-screen ad gives for being watched: nothing, for an interstitial. */
    protected void onWatched(InterstitialAdListener shownListener) {
    }

    /** A destroyed ad reports nothing more. */
    public void destroy() {
        listener = null;
    }
}
