/* Stand-in for Google Mobile Ads (play-services-ads is not served): only what the SDK calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view: loads its ad unit and reports to its listener. */
public abstract class BaseAdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener = new AdListener() { };

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    protected void load(Runnable afterLoad) {
        AdLoading.load(adUnitId, () -> {
            adListener.onAdLoaded();
            afterLoad.run();
        }, code -> adListener.onAdFailedToLoad(code));
    }

    /**
     * Only swaps in an empty listener; the SDK's destroy releases the ad view.
     */
    public void destroy() {
        adListener = new AdListener() { };
    }
}
