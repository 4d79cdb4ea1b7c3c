/*
 * The six banner sizes a request can name.
 */
package io.pelradex.sdk.ads.core.banner;

public enum BannerAdSize {
    SMART_BANNER, BANNER, MEDIUM_RECTANGLE, LARGE_BANNER, LEADERBOARD, FULL_BANNER
}
