/*
 * Toggles the reward close button from card state alone. It shows the button only on the front
 * card with a tip while the tip is shown, and sends the hidden value 2 in every other case.
 */
package com.lormetix.adn.overlay;

import com.lormetix.adn.model.AdInfo;
import com.lormetix.adn.web.AdWebView;
import com.lormetix.adn.web.WebMessage;

public class RewardCloseController implements OverlayController {
    public final AdWebView webView;

    public RewardCloseController(AdWebView webView, AdInfo ad) {
        this.webView = webView;
    }

    @Override
    public void onCardState(CardState newState, boolean tipShown) {
        // Covers FRONT_CARD_WITHOUT_TIP and END_CARD regardless of tipShown.
        if (newState != CardState.FRONT_CARD_WITH_TIP) {
            hideCloseButton();
            return;
        }

        if (tipShown) {
            showCloseButton();
        } else {
            hideCloseButton();
        }
    }

    public void hideCloseButton() {
        WebMessage event = new WebMessage()
                .put("clickRewardCloseVis", 2);
        sendEvent(webView, event);
    }

    public void showCloseButton() {
        WebMessage event = new WebMessage()
                .put("clickRewardCloseVis", 0);
        sendEvent(webView, event);
    }

    @Override
    public void grantReward() {
    }
}
