package com.lormetix.adn.render;

import com.lormetix.adn.request.model.AdRequest;
import com.lormetix.adn.source.ResourceAccessor;
import com.lormetix.adn.web.AdWebView;

import java.io.IOException;

/**
 * Shows a request's ad page: reads the page at the request's URL through the accessor and loads
 * it into a web view with that URL as its base.
 */
public class AdRenderer {

    private final ResourceAccessor accessor;
    private final AdRequest request;

    public AdRenderer(ResourceAccessor accessor, AdRequest request) {
        this.accessor = accessor;
        this.request = request;
    }

    public void render(AdWebView webView) throws IOException {
        String url = request.getUrl();
        webView.loadDataWithBaseURL(url, accessor.read(url), "text/html", "UTF-8", null);
    }
}
