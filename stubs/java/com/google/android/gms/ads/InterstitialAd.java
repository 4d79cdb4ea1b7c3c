/* Stand-in for Google Mobile Ads (play-services-ads is not served): only what the SDK calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad: loads its ad unit, then shows once in AdActivity. */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener = new AdListener() { };
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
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

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void loadAd(AdRequest adRequest) {
        // The request is ignored here, unlike the SDK, which sends it when loading.
        AdLoading.load(adUnitId, () -> {
            loaded = true;
            // The adapter name is fixed here; the SDK reports whichever adapter served the ad.
            responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
            adListener.onAdLoaded();
        }, code -> adListener.onAdFailedToLoad(code));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdActivity.show(context, new AdActivity.Shown() {
            public void opened() {
                adListener.onAdOpened();
                if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(AdLoading.paidValue());
            }

            public void closed() {
                adListener.onAdClosed();
            }
        });
    }
}
