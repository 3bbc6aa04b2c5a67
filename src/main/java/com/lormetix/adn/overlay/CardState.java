package com.lormetix.adn.overlay;

/**
 * The card the ad shows: the front card without or with the reward tip, or the end card.
 */
public enum CardState {
    FRONT_CARD_WITHOUT_TIP,
    FRONT_CARD_WITH_TIP,
    END_CARD
}
