/*
 * One public field. Nothing here checks the subdomain's form, such as its trailing dot.
 */
package io.pelradex.sdk.models.config;

/**
 * The "spil" section of androidSdkConfig: the subdomain put before the backend's host, such as
 * "abc.".
 */
public class Spil {
    public String subDomain;
}
