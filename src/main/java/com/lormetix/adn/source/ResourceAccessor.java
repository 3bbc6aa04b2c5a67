package com.lormetix.adn.source;

import java.io.IOException;

/**
 * Reads the resource that an ad asks for by URL.
 */
public interface ResourceAccessor {

    String read(String url) throws IOException;
}
