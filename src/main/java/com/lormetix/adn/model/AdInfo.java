/*
 * One ad's settings, fixed at construction and read by the overlay controllers through getters.
 * The callback id leads to the reward callback, the type and placement select delays, and the
 * durations feed the countdown.
 */
package com.lormetix.adn.model;

import com.lormetix.adn.ad.AdType;

/**
 * What the overlay needs to know of one ad. Durations are in milliseconds.
 */
public class AdInfo {

    /**
     * This is the key for CallbackRegistry.get. The tests register "cb" and build every ad with
     * "cb", so a grant reaches their counter.
     */
    private final String callbackId;
    private final AdType adType;
    private final String placementId;
    private final RewardSettings rewardSettings;
    /**
     * The tests show that when this is true, the countdown starts from rewardDuration (9000 ms
     * shows 9) instead of duration.
     */
    private final boolean useRewardDuration;
    private final int rewardDuration;
    private final int duration;

    public AdInfo(String callbackId, AdType adType, String placementId, RewardSettings rewardSettings,
                  boolean useRewardDuration, int rewardDuration, int duration) {
        this.callbackId = callbackId;
        this.adType = adType;
        this.placementId = placementId;
        this.rewardSettings = rewardSettings;
        this.useRewardDuration = useRewardDuration;
        this.rewardDuration = rewardDuration;
        this.duration = duration;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public RewardSettings getRewardSettings() {
        return rewardSettings;
    }

    public boolean useRewardDuration() {
        return useRewardDuration;
    }

    public int getRewardDuration() {
        return rewardDuration;
    }

    public int getDuration() {
        return duration;
    }
}
