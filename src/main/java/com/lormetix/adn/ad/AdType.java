/*
 * The two ad kinds an AdInfo names; controllers choose their delays by it.
 */
package com.lormetix.adn.ad;

public enum AdType {
    REWARDVIDEOAD,
    UNIFIED_INTERSTITIAL_FULLSCREEN
}
