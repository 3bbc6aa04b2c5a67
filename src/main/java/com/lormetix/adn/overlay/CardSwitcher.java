/*
 * Drives which of two cards the ad web view shows, a big card or a small card, in response to
 * card-state changes. Each switch makes a JavaScript call and also sends a visibility message. The
 * cardExpanded flag keeps expand and collapse idempotent, so repeated states do not resend
 * messages. Only the bottom-card click action is claimed, and a reward is granted by firing the
 * callback registered under the ad's callback id.
 */
package com.lormetix.adn.overlay;

import com.lormetix.adn.callback.CallbackRegistry;
import com.lormetix.adn.lib.callback.RewardCallback;
import com.lormetix.adn.model.AdInfo;
import com.lormetix.adn.web.AdWebView;
import com.lormetix.adn.web.WebMessage;

public class CardSwitcher implements OverlayController {
    public final AdWebView webView;
    public final AdInfo ad;
    /**
     * Starts false, so a collapse request before any expand does nothing.
     */
    public boolean cardExpanded;

    public CardSwitcher(AdWebView webView, AdInfo ad) {
        this.webView = webView;
        this.ad = ad;
    }

    @Override
    public void onCardState(CardState newState, boolean tipShown) {
        // Only the two front-card states are handled; any other state leaves the cards as they
        // are.
        switch (newState) {
            case FRONT_CARD_WITHOUT_TIP:
                collapseCard();
                break;
            case FRONT_CARD_WITH_TIP:
                if (tipShown) {
                    collapseCard();
                } else {
                    expandCard();
                }
                break;
        }
    }

    public final void hideBigCard() {
        webView.invokeJs("hidebigcard");
        // The hidden value 2 is sent 100 ms after the JavaScript call on the main handler, unless
        // the card has switched back by then, while the show methods send their value 0 at once.
        webView.getMainHandler().postDelayed(() -> {
            if (!cardExpanded) {
                sendEvent(webView, new WebMessage()
                        .put("bigCardVis", 2)
                );
            }
        }, 100);
    }

    public final void hideSmallCard() {
        webView.invokeJs("hidesmallcard");
        webView.getMainHandler().postDelayed(() -> {
            if (cardExpanded) {
                sendEvent(webView, new WebMessage()
                        .put("smallCardVis", 2)
                );
            }
        }, 100);
    }

    public final void showSmallCard() {
        webView.invokeJs("showsmallcard");
        sendEvent(webView, new WebMessage()
                .put("smallCardVis", 0)
        );
    }

    public final void showBigCard() {
        webView.invokeJs("showbigcard");
        sendEvent(webView, new WebMessage()
                .put("bigCardVis", 0)
        );
    }

    @Override
    public void grantReward() {
        // The callback is looked up by the ad's callback id on every grant and invoked with a null
        // argument.
        CallbackRegistry.get(ad.getCallbackId(), RewardCallback.class).fireReward().invoke(null);
    }

    @Override
    public boolean handlesAction(String action) {
        return "clickBottomCard".equals(action);
    }

    public void collapseCard() {
        // The guard avoids sending hide and show messages again when the card is already
        // collapsed.
        if (!cardExpanded) {
            return;
        }
        cardExpanded = false;
        hideBigCard();
        showSmallCard();
    }

    public void expandCard() {
        if (cardExpanded) {
            return;
        }
        cardExpanded = true;
        hideSmallCard();
        showBigCard();
    }
}
