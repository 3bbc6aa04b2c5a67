/*
 * Controls the end card and its close button. Both start hidden, and the end card is shown when
 * the state becomes END_CARD. The close button then appears after showDurationMillis by two paths,
 * a delayed post on the main handler and a check on timer ticks, so whichever runs first reveals
 * it.
 */
package com.lormetix.adn.overlay;

import android.os.SystemClock;

import com.lormetix.adn.ad.AdType;
import com.lormetix.adn.config.RemoteConfig;
import com.lormetix.adn.media.timer.TimerTickListener;
import com.lormetix.adn.model.AdInfo;
import com.lormetix.adn.web.AdWebView;
import com.lormetix.adn.web.WebMessage;

public class EndCardController implements OverlayController, TimerTickListener {

    public final AdWebView webView;
    public long shownAtMillis;
    /**
     * Stays 5000 ms for ad types other than the two configured below.
     */
    public long showDurationMillis = 5000;
    public long endCardElapsedMillis;

    public EndCardController(AdWebView webView, AdInfo ad) {
        this.webView = webView;
        if (ad.getAdType() == AdType.REWARDVIDEOAD) {
            // The remote value is in seconds, so the default 5 becomes 5000 ms.
            showDurationMillis = RemoteConfig.getValue("skrect", 5, ad.getPlacementId(), ad) * 1000L;
        } else if (ad.getAdType() == AdType.UNIFIED_INTERSTITIAL_FULLSCREEN) {
            showDurationMillis = RemoteConfig.getValue("skiect", 5, ad.getPlacementId(), ad) * 1000L;
        }
        hideEndCardButton();
    }

    @Override
    public void onCardState(CardState newState, boolean tipShown) {
        if (newState == CardState.END_CARD) {
            showEndCard();
        }
    }

    public void hideEndCardButton() {
        WebMessage event = new WebMessage()
                .put("jsEndCardVis", 2)
                .put("jsEndCardClsVis", 2);
        webView.dispatch(event.build());
    }

    public void showEndCard() {
        WebMessage event = new WebMessage()
                .put("jsEndCardVis", 0);
        webView.dispatch(event.build());
        // Used by the tick handler only as a nonzero marker that the end card is up.
        shownAtMillis = SystemClock.elapsedRealtime();

        webView.getMainHandler().postDelayed(() -> webView.dispatch(new WebMessage()
                .put("jsEndCardClsVis", 0)
                .build()
        ), showDurationMillis);
    }

    @Override
    public void onTimerTickPlus(long totalMillis, long elapsedMillis) {
        // The elapsed time of the first tick after showing becomes the baseline; if that tick
        // reports 0, the baseline is taken again on the next tick.
        if (shownAtMillis > 0 && endCardElapsedMillis <= 0) {
            endCardElapsedMillis = elapsedMillis;
        }
        // For example, a baseline of 30000 and a duration of 5000 reveal the button at elapsed
        // 35000. Because endCardElapsedMillis is never cleared, this condition also holds on every
        // later tick.
        if (endCardElapsedMillis > 0 && elapsedMillis - endCardElapsedMillis >= showDurationMillis) {
            webView.dispatch(new WebMessage().put("jsEndCardClsVis", 0).build());
            shownAtMillis = 0;
        }
    }

    @Override
    public void grantReward() {
    }
}
