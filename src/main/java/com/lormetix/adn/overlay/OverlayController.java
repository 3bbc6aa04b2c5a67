/*
 * One part of the ad overlay that the ad player drives: it follows card-state changes, may claim
 * click actions and grants rewards. The defaults delegate to OverlayController$_CC.
 */
package com.lormetix.adn.overlay;

import com.lormetix.adn.web.AdWebView;
import com.lormetix.adn.web.WebMessage;

public interface OverlayController {

    void onCardState(CardState newState, boolean tipShown);

    void grantReward();

    default boolean handlesAction(String action) {
        return OverlayController$_CC.$default$handlesAction(this, action);
    }

    default void sendEvent(AdWebView webView, WebMessage event) {
        OverlayController$_CC.$default$sendEvent(this, webView, event);
    }

    default void sendEvent(AdWebView webView, WebMessage event, boolean viaJs) {
        OverlayController$_CC.$default$sendEvent(this, webView, event, viaJs);
    }
}
