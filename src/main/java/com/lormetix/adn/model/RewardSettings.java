package com.lormetix.adn.model;

/**
 * The reward settings of an ad: whether the reward is granted without a click.
 */
public class RewardSettings {

    private final boolean autoReward;

    public RewardSettings(boolean autoReward) {
        this.autoReward = autoReward;
    }

    public boolean isAutoReward() {
        return autoReward;
    }
}
