/*
 * Holds the app id and the app signature from that config section as public fields.
 */
package io.pelradex.sdk.models.config;

/**
 * The "chartboost" section of androidSdkConfig.
 */
public class Chartboost {
    public String appId;
    public String appSignature;
}
