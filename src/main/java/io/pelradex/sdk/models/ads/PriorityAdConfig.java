/*
 * A mutable record of one priority entry. Type, network and ids are fixed at construction, while
 * impressions and hasFill change as ads display and fail.
 */
package io.pelradex.sdk.models.ads;

/**
 * One entry of the game's priority list: the network ("AdMob", "AdManager" or "ImproveDigital")
 * and ad unit or placements to try for one ad type before the default ad unit, while it has fill
 * and impressions left.
 */
public class PriorityAdConfig {

    private String adType;
    private String network;
    private String adUnitId;
    private String videoPlacementId;
    private String staticPlacementId;
    /**
     * The number of impressions left. The rewarded video module subtracts one per display on the
     * AdMob path, and AdMobTest shows that a config at 0 is skipped during selection.
     */
    private int impressions;
    /**
     * Starts true, so a new config is eligible until a failed load marks it. Resetting fill for
     * its ad type makes it eligible again.
     */
    private boolean hasFill = true;

    public PriorityAdConfig(String adType, String network, String adUnitId, String videoPlacementId, String staticPlacementId, int impressions) {
        this.adType = adType;
        this.network = network;
        this.adUnitId = adUnitId;
        this.videoPlacementId = videoPlacementId;
        this.staticPlacementId = staticPlacementId;
        this.impressions = impressions;
    }

    public String getAdType() {
        return adType;
    }

    public String getNetwork() {
        return network;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getVideoPlacementId() {
        return videoPlacementId;
    }

    public String getStaticPlacementId() {
        return staticPlacementId;
    }

    public int getImpressions() {
        return impressions;
    }

    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public boolean hasFill() {
        return hasFill;
    }

    public void setHasFill(boolean hasFill) {
        this.hasFill = hasFill;
    }
}
