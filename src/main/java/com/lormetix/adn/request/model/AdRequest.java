package com.lormetix.adn.request.model;

/**
 * A request for the ad at one URL.
 */
public class AdRequest {

    private final String url;

    public AdRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
