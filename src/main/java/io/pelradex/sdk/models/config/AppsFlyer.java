package io.pelradex.sdk.models.config;

/**
 * The "appsFlyer" section of androidSdkConfig. The SDK reads none of its fields yet.
 */
public class AppsFlyer {
}
