/*
 * Claims ad click actions and grants the reward through the callback registered for the ad.
 * Whether an interaction-area click is also claimed depends on the ad's auto-reward setting, which
 * is read once at construction.
 */
package com.lormetix.adn.overlay;

import com.lormetix.adn.callback.CallbackRegistry;
import com.lormetix.adn.lib.callback.RewardCallback;
import com.lormetix.adn.model.AdInfo;
import com.lormetix.adn.web.AdWebView;

public class ClickHandler implements OverlayController {
    public final AdInfo ad;
    public final boolean autoReward;

    public ClickHandler(AdWebView webView, AdInfo ad) {
        this.ad = ad;
        autoReward = ad.getRewardSettings().isAutoReward();
    }

    @Override
    public void onCardState(CardState newState, boolean tipShown) {
        // no-op
    }

    @Override
    public void grantReward() {
        CallbackRegistry.get(ad.getCallbackId(), RewardCallback.class).fireReward().invoke(null);
    }

    @Override
    public boolean handlesAction(String action) {
        // Because && binds tighter than ||, clickAd is always handled, while clickInteractionArea
        // is handled only when auto reward is off.
        return "clickAd".equals(action)
                || "clickInteractionArea".equals(action) && !autoReward;
    }
}
