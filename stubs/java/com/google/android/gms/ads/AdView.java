/* Stand-in for Google Mobile Ads (play-services-ads is not served): only what the SDK calls. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    private AdSize adSize;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /** A loaded banner reports what it earned. */
    public void loadAd(AdRequest adRequest) {
        // The paid event is tied to loading here, not to an impression as in Google's AdView.
        load(() -> {
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(AdLoading.paidValue());
        });
    }
}
