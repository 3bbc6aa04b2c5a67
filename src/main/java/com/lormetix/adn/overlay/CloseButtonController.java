/*
 * Keeps the close button hidden until the timer passes a delay chosen per ad type, then shows it
 * once. closeShown records the last visibility sent, so the tick handler shows the button only
 * when it is not yet shown. Granting a reward here dispatches an adClose event instead of firing a
 * reward callback.
 */
package com.lormetix.adn.overlay;

import com.lormetix.adn.ad.AdType;
import com.lormetix.adn.config.RemoteConfig;
import com.lormetix.adn.event.JsEvent;
import com.lormetix.adn.media.timer.TimerTickListener;
import com.lormetix.adn.model.AdInfo;
import com.lormetix.adn.web.AdWebView;
import com.lormetix.adn.web.WebMessage;

public class CloseButtonController implements OverlayController, TimerTickListener {

    public final AdWebView webView;
    /**
     * Stays 20000 ms for ad types other than the two configured below.
     */
    public long delayMillis = 20000;
    public boolean closeShown;

    public CloseButtonController(AdWebView webView, AdInfo ad) {
        this.webView = webView;
        if (ad.getAdType() == AdType.REWARDVIDEOAD) {
            // Uses the larger of the two remote values in seconds. For example, 15 and 25 give
            // 25000 ms.
            delayMillis = Math.max(
                    RemoteConfig.getValue("ts_ctst", 20, ad.getPlacementId(), ad),
                    RemoteConfig.getValue("ts_rewardt", 20, ad.getPlacementId(), ad)
            ) * 1000L;
        } else if (ad.getAdType() == AdType.UNIFIED_INTERSTITIAL_FULLSCREEN) {
            delayMillis = RemoteConfig.getValue("skivct", 3, ad.getPlacementId(), ad) * 1000L;
        }
        // Sends the hidden state at once and resets closeShown, so the first qualifying tick shows
        // the button.
        hideCloseButton();
    }

    @Override
    public void onCardState(CardState newState, boolean tipShown) {
        // no-op
    }

    public void hideCloseButton() {
        WebMessage event = new WebMessage()
                .put("jsCloseVis", 2);
        webView.dispatch(event.build());
        closeShown = false;
    }

    public void showCloseButton() {
        WebMessage event = new WebMessage()
                .put("jsCloseVis", 0);
        webView.dispatch(event.build());
        closeShown = true;
    }

    @Override
    public void onTimerTickPlus(long totalMillis, long elapsedMillis) {
        // With the interstitial default of 3, the first tick at or past 3000 ms shows the button.
        if (!closeShown && elapsedMillis >= delayMillis) {
            showCloseButton();
        }
    }

    @Override
    public void grantReward() {
        webView.dispatch(new JsEvent(1, "adClose"));
    }

    @Override
    public boolean handlesAction(String action) {
        return "clickToStore".equals(action);
    }
}
