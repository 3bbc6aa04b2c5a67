/*
 * Provides an AdLoader whose resources come through a ResourceAccessor and which builds a plain
 * AdRenderer for each request. The static factory wraps a File and a URL in a FileResourceAccessor
 * and hands that accessor to the base constructor, so callers with a file on disk need only one
 * call.
 */
package com.lormetix.adn.file;

import com.lormetix.adn.loader.AdLoader;
import com.lormetix.adn.render.AdRenderer;
import com.lormetix.adn.request.model.AdRequest;
import com.lormetix.adn.source.FileResourceAccessor;
import com.lormetix.adn.source.ResourceAccessor;

import java.io.File;

/**
 * {@link FileAdLoader} is an {@link AdLoader} whose resources are read through a {@link ResourceAccessor},
 * typically a {@link FileResourceAccessor}.
 */
public class FileAdLoader extends AdLoader {

    /**
     * Creates a {@link FileAdLoader} over the given accessor.
     */
    public FileAdLoader(ResourceAccessor accessor) {
        super(accessor);
    }

    /**
     * Creates an instance of {@link AdRenderer} for the given accessor and request.
     *
     * @param accessor  the accessor the renderer reads its resources from
     * @param request   the request handed to the renderer
     * @return a new {@link AdRenderer}
     */
    @Override
    public AdRenderer createRenderer(ResourceAccessor accessor, AdRequest request) {
        // The renderer reads from the accessor passed to this call, which need not be the one
        // given to the constructor.
        return new AdRenderer(accessor, request);
    }

    /**
     * Creates a {@link FileAdLoader} reading from a file on the file system
     *
     * @param file file to load
     * @param url  the requested url
     * @return the {@link FileAdLoader} backed by a {@link FileResourceAccessor}
     */
    public static FileAdLoader fromFile(File file, String url) {
        // The URL is stored with the file in the accessor, not in the loader.
        return new FileAdLoader(new FileResourceAccessor(file, url));
    }
}
