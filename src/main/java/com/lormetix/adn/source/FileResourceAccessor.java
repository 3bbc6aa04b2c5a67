/*
 * Reads exactly one URL, returning the whole file decoded as UTF-8.
 */
package com.lormetix.adn.source;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves one file's content as the resource of one URL.
 */
public class FileResourceAccessor implements ResourceAccessor {

    private final File file;
    private final String url;

    public FileResourceAccessor(File file, String url) {
        this.file = file;
        this.url = url;
    }

    @Override
    public String read(String url) throws IOException {
        // The comparison is on the exact string, so a URL with an added query string such as "?x"
        // is refused.
        if (!this.url.equals(url)) {
            throw new FileNotFoundException("No resource for " + url);
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
