/*
 * Names the network a Pelradex ad module loads from; only one value exists.
 */
package io.pelradex.sdk.ads.providers;

/**
 * The networks that Pelradex ads are served from.
 */
public enum AdProvider {
    IMPROVE_DIGITAL
}
