/*
 * Every public method funnels into track, which turns alternating key and value arguments into an
 * Event and hands it to PelradexSDK.trackEvent with no listener. The calls therefore return at
 * once, and the backend's answer is used only for any config it carries. monetize gives banner,
 * interstitial and rewarded video one shared payload shape. Each event name ends up as the last
 * path segment of the backend URL.
 */
package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

/**
 * Sends each thing that happens to an ad to the backend as one event, named for it, with its
 * arguments as the event's data.
 */
public class AdEvents {

    /**
     * keysAndValues must have an even length with a String at each even index; an odd length
     * throws ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException, both
     * on the caller's thread. Example: ("adUnitId", "x", "isPriority", true) gives two data
     * entries.
     */
    private static void track(Context context, String name, Object... keysAndValues) {
        Event event = new Event(name);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Primitive arguments arrive boxed, so conditionId goes in as an Integer and
            // isPriority as a Boolean.
            event.addData((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // With a null listener, the answer matters only for the config that trackEvent applies.
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    private static void monetize(Context context, String adType, String currencyCode, int precisionType, long valueMicros) {
        // Example: adType "banner" gives the event "bannerDidMonetize", with currencyCode,
        // precisionType and valueMicros as its data.
        track(context, adType + "DidMonetize", "currencyCode", currencyCode, "precisionType", precisionType, "valueMicros", valueMicros);
    }

    public static void bannerRequested(Context context, String adUnitId, boolean isPriority) {
        track(context, "bannerRequested", "adUnitId", adUnitId, "isPriority", isPriority);
    }

    public static void bannerAvailable(Context context) {
        track(context, "bannerAvailable");
    }

    public static void bannerNotAvailable(Context context) {
        track(context, "bannerNotAvailable");
    }

    public static void bannerDidDisplay(Context context, String adUnitId, boolean isPriority) {
        track(context, "bannerDidDisplay", "adUnitId", adUnitId, "isPriority", isPriority);
    }

    public static void bannerDidNotDisplay(Context context) {
        track(context, "bannerDidNotDisplay");
    }

    public static void bannerDidHide(Context context) {
        track(context, "bannerDidHide");
    }

    public static void bannerDidClick(Context context) {
        track(context, "bannerDidClick");
    }

    public static void bannerDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        monetize(context, "banner", currencyCode, precisionType, valueMicros);
    }

    public static void interstitialRequested(Context context, int conditionId, String adUnitId, boolean isPriority) {
        // conditionId comes first in the data; PelradexAdsInterstitial always passes 0.
        track(context, "interstitialRequested", "conditionId", conditionId, "adUnitId", adUnitId, "isPriority", isPriority);
    }

    public static void interstitialAvailable(Context context, int conditionId) {
        track(context, "interstitialAvailable", "conditionId", conditionId);
    }

    public static void interstitialNotAvailable(Context context, int conditionId) {
        track(context, "interstitialNotAvailable", "conditionId", conditionId);
    }

    public static void interstitialDidDisplay(Context context, int conditionId, String adUnitId, boolean isPriority) {
        track(context, "interstitialDidDisplay", "conditionId", conditionId, "adUnitId", adUnitId, "isPriority", isPriority);
    }

    public static void interstitialDidNotDisplay(Context context, int conditionId) {
        track(context, "interstitialDidNotDisplay", "conditionId", conditionId);
    }

    public static void interstitialDidClick(Context context, int conditionId) {
        track(context, "interstitialDidClick", "conditionId", conditionId);
    }

    public static void interstitialDidClose(Context context, int conditionId) {
        track(context, "interstitialDidClose", "conditionId", conditionId);
    }

    public static void interstitialDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        monetize(context, "interstitial", currencyCode, precisionType, valueMicros);
    }

    public static void rewardedVideoRequested(Context context, String adUnitId, boolean isPriority) {
        // The method is named rewardedVideoRequested, but the event it sends is
        // "rewardVideoRequested", in line with the other reward video events.
        track(context, "rewardVideoRequested", "adUnitId", adUnitId, "isPriority", isPriority);
    }

    public static void rewardVideoAvailable(Context context) {
        track(context, "rewardVideoAvailable");
    }

    public static void rewardVideoNotAvailable(Context context) {
        track(context, "rewardVideoNotAvailable");
    }

    public static void rewardVideoDidDisplay(Context context, String adUnitId, boolean isPriority) {
        track(context, "rewardVideoDidDisplay", "adUnitId", adUnitId, "isPriority", isPriority);
    }

    public static void rewardVideoDidNotDisplay(Context context) {
        track(context, "rewardVideoDidNotDisplay");
    }

    public static void rewardVideoDidClose(Context context) {
        track(context, "rewardVideoDidClose");
    }

    public static void rewardVideoDidDismiss(Context context) {
        track(context, "rewardVideoDidDismiss");
    }

    public static void rewardVideoDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        monetize(context, "rewardVideo", currencyCode, precisionType, valueMicros);
    }
}
