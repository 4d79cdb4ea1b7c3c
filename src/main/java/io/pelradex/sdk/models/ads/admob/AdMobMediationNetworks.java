package io.pelradex.sdk.models.ads.admob;

/**
 * The mediation networks that the game has joined to AdMob, handed to each AdMob module at start.
 * The modules read none of its fields yet.
 */
public class AdMobMediationNetworks {
}
