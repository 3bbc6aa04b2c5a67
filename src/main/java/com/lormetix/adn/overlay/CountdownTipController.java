/*
 * Shows a countdown tip only on the front card without a tip and hides it in every other state. On
 * each timer tick it sends the whole seconds left, but only when that number changes.
 */
package com.lormetix.adn.overlay;

import com.lormetix.adn.media.timer.TimerTickListener;
import com.lormetix.adn.model.AdInfo;
import com.lormetix.adn.web.AdWebView;
import com.lormetix.adn.web.WebMessage;

public class CountdownTipController implements OverlayController, TimerTickListener {
    public final int totalMillis;
    public final AdWebView webView;
    public int lastSecondsLeft;

    public CountdownTipController(AdWebView webView, AdInfo ad) {
        this.webView = webView;
        // The countdown length comes from the reward duration when the ad says to use it,
        // otherwise from the ad duration, both in milliseconds.
        totalMillis = ad.useRewardDuration() ? ad.getRewardDuration() : ad.getDuration();
        // lastSecondsLeft starts at 0, so this first message is skipped when the total is under
        // one second.
        updateTimeLeft(0L);
    }

    @Override
    public void onCardState(CardState newState, boolean tipShown) {
        if (newState == CardState.FRONT_CARD_WITHOUT_TIP) {
            showTip();
        } else {
            hideTip();
        }
    }

    public void hideTip() {
        WebMessage event = new WebMessage()
                .put("countDownTipVis", 2);
        sendEvent(webView, event);
    }

    public void showTip() {
        WebMessage event = new WebMessage()
                .put("countDownTipVis", 0);
        sendEvent(webView, event);
    }

    @Override
    public void onTimerTickPlus(long millis, long elapsedMillis) {
        updateTimeLeft(elapsedMillis);
    }

    public void updateTimeLeft(long elapsedMillis) {
        // Integer division truncates toward zero. For example, a total of 30000 with 12500 elapsed
        // gives 17500 / 1000 = 17, and 31500 elapsed gives -1500 / 1000 = -1.
        int secondsLeft = (int) (totalMillis - elapsedMillis) / 1000;
        // Ticks that fall inside the same whole second send nothing.
        if (lastSecondsLeft == secondsLeft) {
            return;
        }
        lastSecondsLeft = secondsLeft;

        WebMessage event = new WebMessage()
                .put("timeLeft", secondsLeft);
        sendEvent(webView, event);
    }

    @Override
    public void grantReward() {
    }
}
