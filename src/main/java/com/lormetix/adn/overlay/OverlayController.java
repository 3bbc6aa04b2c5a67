/*
 * One part of the ad overlay that the ad player drives: it follows card-state changes, may claim
 * click actions and grants rewards. Two-argument
 * sendEvent forwards with viaJs false, which dispatches the built message, while viaJs true sends
 * it through invokeJs. By default, handlesAction claims no action.
 */
package com.lormetix.adn.overlay;

import com.lormetix.adn.web.AdWebView;
import com.lormetix.adn.web.WebMessage;

public interface OverlayController {

    void onCardState(CardState newState, boolean tipShown);

    void grantReward();

    default boolean handlesAction(String action) {
        return false;
    }

    default void sendEvent(AdWebView webView, WebMessage event) {
        sendEvent(webView, event, false);
    }

    default void sendEvent(AdWebView webView, WebMessage event, boolean viaJs) {
        if (viaJs) {
            webView.invokeJs(event.build());

        } else {
            webView.dispatch(event.build());
        }
    }
}
