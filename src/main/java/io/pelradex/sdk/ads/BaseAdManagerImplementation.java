package io.pelradex.sdk.ads;

/**
 * A network's ad manager, as its banner, interstitial and rewarded video modules are handed it.
 */
public interface BaseAdManagerImplementation {
}
