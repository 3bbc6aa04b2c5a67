package com.lormetix.adn.overlay;

import com.lormetix.adn.callback.CallbackRegistry;
import com.lormetix.adn.config.RemoteConfig;
import com.lormetix.adn.lib.callback.RewardCallback;
import com.lormetix.adn.media.timer.TimerTickListener;
import com.lormetix.adn.model.AdInfo;
import com.lormetix.adn.web.AdWebView;

/**
 * Fires the ad's reward callback when auto reward is on. It fires when the end card arrives
 * without the tip shown, and on timer ticks once elapsed time reaches the remote reward delay
 * while the last state change reported no tip. It fires at most once per ad.
 */
public class RewardTriggerController implements OverlayController, TimerTickListener {

    public final boolean autoReward;
    public final long rewardDelayMillis;
    public final AdInfo ad;
    public boolean lastTipShown;
    public boolean rewardFired;

    public RewardTriggerController(AdWebView webView, AdInfo ad) {
        this.ad = ad;
        // The remote value is in seconds, so the default 20 becomes 20000 ms.
        rewardDelayMillis = RemoteConfig.getValue("ts_rewardt", 20, ad.getPlacementId(), ad) * 1000L;
        autoReward = ad.getRewardSettings().isAutoReward();
    }

    @Override
    public void onCardState(CardState newState, boolean tipShown) {
        // Each state change overwrites this with tipShown, and the tick handler reads it.
        lastTipShown = tipShown;

        if (autoReward && !rewardFired && !tipShown && newState == CardState.END_CARD) {
            rewardFired = true;
            CallbackRegistry.get(ad.getCallbackId(), RewardCallback.class).fireReward().invoke(null);
        }
    }

    @Override
    public void onTimerTickPlus(long totalMillis, long elapsedMillis) {
        if (autoReward && !rewardFired && !lastTipShown && elapsedMillis >= rewardDelayMillis) {
            rewardFired = true;
            CallbackRegistry.get(ad.getCallbackId(), RewardCallback.class).fireReward().invoke(null);
        }
    }

    @Override
    public void grantReward() {
    }
}
