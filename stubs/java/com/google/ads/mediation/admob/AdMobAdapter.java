/* Stand-in for Google Mobile Ads (play-services-ads is not served): only what the SDK calls. */
package com.google.ads.mediation.admob;

/** Names AdMob's own extras in an AdRequest. */
public class AdMobAdapter {
}
