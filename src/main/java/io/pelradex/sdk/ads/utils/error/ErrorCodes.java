/*
 * Each constant carries readable text, returned by getName, which the listeners log on load and
 * display failures.
 */
package io.pelradex.sdk.ads.utils.error;

/**
 * Why a Pelradex ad failed to load or display.
 */
public enum ErrorCodes {
    NO_FILL("No fill"),
    NOT_LOADED("Ad not loaded");

    private final String name;

    ErrorCodes(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
