/*
 * The two positions a banner can take: top or bottom.
 */
package io.pelradex.sdk.ads.core.banner;

public enum BannerAdPosition {
    TOP, BOTTOM
}
