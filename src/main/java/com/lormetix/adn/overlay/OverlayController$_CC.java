/*
 * Holds the shared default behaviour of OverlayController as static methods. Two-argument
 * sendEvent forwards with viaJs false, which dispatches the built message, while viaJs true sends
 * it through invokeJs. By default, handlesAction claims no action.
 */
package com.lormetix.adn.overlay;

import com.lormetix.adn.web.AdWebView;
import com.lormetix.adn.web.WebMessage;

public final class OverlayController$_CC {
    public static void $default$sendEvent(OverlayController _this, AdWebView webView, WebMessage event) {
        _this.sendEvent(webView, event, false);
    }

    public static void $default$sendEvent(OverlayController _this, AdWebView webView, WebMessage event, boolean viaJs) {
        if (viaJs) {
            webView.invokeJs(event.build());

        } else {
            webView.dispatch(event.build());
        }
    }

    public static boolean $default$handlesAction(OverlayController _this, String action) {
        return false;
    }
}
