package com.lormetix.adn.loader;

import com.lormetix.adn.render.AdRenderer;
import com.lormetix.adn.request.model.AdRequest;
import com.lormetix.adn.source.ResourceAccessor;

/**
 * Loads ad requests: each gets a renderer that its subclass makes over the loader's accessor.
 */
public abstract class AdLoader {

    private final ResourceAccessor accessor;

    protected AdLoader(ResourceAccessor accessor) {
        this.accessor = accessor;
    }

    public abstract AdRenderer createRenderer(ResourceAccessor accessor, AdRequest request);

    public AdRenderer load(AdRequest request) {
        return createRenderer(accessor, request);
    }
}
