/*
 * The web view that shows an ad page. Overlay messages reach the page's script as text: invokeJs
 * calls the page's invokeJs function and dispatch its dispatch function, each with one string
 * argument.
 */
package com.lormetix.adn.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.lormetix.adn.event.JsEvent;

import org.json.JSONObject;

public class AdWebView extends WebView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdWebView(Context context) {
        super(context);
    }

    public void invokeJs(String text) {
        callScript("invokeJs", text);
    }

    public void dispatch(String text) {
        callScript("dispatch", text);
    }

    public void dispatch(JsEvent event) {
        dispatch(new WebMessage()
                .put("type", event.type)
                .put("event", event.name)
                .build());
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    private void callScript(String function, String text) {
        evaluateJavascript(function + "(" + JSONObject.quote(text) + ")", null);
    }
}
