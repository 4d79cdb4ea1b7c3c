package io.pelradex.sdk.models.config;

/**
 * The "firebase" section of androidSdkConfig. The SDK reads none of its fields yet.
 */
public class Firebase {
}
