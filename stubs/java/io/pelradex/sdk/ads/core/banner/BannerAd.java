/* Stand-in for the Improve Digital ad network's ad objects, which cannot be had here: they fill and show as the Google Mobile Ads stand-in does. */
package io.pelradex.sdk.ads.core.banner;

import android.os.Handler;
import android.os.Looper;

import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;

/**
 * One banner of a placement: a placement id that is not empty loads, on the main thread after the
 * call returns; an empty or missing one fails with no fill.
 */
public class BannerAd {

    private final String placementId;
    private BannerAdListener listener;
    private BannerAdSize adSize;
    private BannerAdPosition adPosition;
    private boolean loaded;
    private boolean showing;

    public BannerAd(AdProvider provider, String placementId, BannerAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public BannerAdSize getAdSize() {
        return adSize;
    }

    public void setAdPosition(BannerAdPosition adPosition) {
        this.adPosition = adPosition;
    }

    public BannerAdPosition getAdPosition() {
        return adPosition;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onAdFailedToLoad(ErrorCodes.NO_FILL);
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) {
            listener.onAdFailedToDisplay(ErrorCodes.NOT_LOADED);
            return;
        }
        showing = true;
        listener.onAdDisplayed();
    }

    public void hide() {
        showing = false;
        listener.onAdHidden();
    }

    public boolean isShowing() {
        return showing;
    }

    /** A destroyed banner reports nothing more. */
    public void destroy() {
        showing = false;
        listener = null;
    }
}
