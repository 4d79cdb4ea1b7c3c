/*
 * Two public fields: an in-app purchase key and an analytics id.
 */
package io.pelradex.sdk.models.config;

/**
 * The "googleServices" section of androidSdkConfig.
 */
public class GoogleServices {
    public String IAPKey;
    public String analyticsId;
}
