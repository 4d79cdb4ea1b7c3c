/* Stand-in for the Improve Digital ad network's ad objects, which cannot be had here: they fill and show as the Google Mobile Ads stand-in does. */
package io.pelradex.sdk.ads.core.banner;

import com.google.android.gms.ads.AdLoading;

import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;

/**
 * One banner of a placement, filled as the Google Mobile Ads stand-in fills an ad unit; a failed
 * load is no fill.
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
        AdLoading.load(placementId, () -> {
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
