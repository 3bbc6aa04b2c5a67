package com.lormetix.adn.lib.callback;

/**
 * The reward callback that the library's caller registers for an ad. fireReward() gives the
 * action that delivers the reward; the overlay invokes it with null.
 */
public interface RewardCallback {

    Action fireReward();

    interface Action {
        void invoke(Object argument);
    }
}
