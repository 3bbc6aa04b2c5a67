/*
 * Checks the whole path from FileAdLoader through AdRenderer into a shadowed web view. The file
 * registered for a URL becomes that URL's page. A different URL, or a file that is absent,
 * surfaces as an IOException from the chain.
 */
package com.lormetix.adn.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import com.lormetix.adn.request.model.AdRequest;
import com.lormetix.adn.web.AdWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FileAdLoaderTest {

    private static final String URL = "https://ads.example/ad/42.html";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File page;
    private AdWebView webView;

    @Before
    public void setUp() throws IOException {
        page = folder.newFile("ad.html");
        Files.write(page.toPath(), "<html><body>Play now</body></html>".getBytes(StandardCharsets.UTF_8));
        webView = new AdWebView(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loadsTheFileForItsUrlIntoTheWebView() throws IOException {
        // The request uses the same URL the loader was built with, so the accessor serves the
        // file.
        FileAdLoader.fromFile(page, URL).load(new AdRequest(URL)).render(webView);

        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(URL, loaded.baseUrl);
        assertEquals("<html><body>Play now</body></html>", loaded.data);
        // AdRenderer always passes text/html, so this holds whatever the file contains.
        assertEquals("text/html", loaded.mimeType);
    }

    @Test
    public void anotherUrlOrAMissingFileFails() {
        FileAdLoader loader = FileAdLoader.fromFile(page, URL);
        // A URL with a suffix fails the exact match in FileResourceAccessor.read, and its
        // FileNotFoundException is an IOException.
        assertThrows(IOException.class, () -> loader.load(new AdRequest(URL + "?x")).render(webView));

        // This file is never created, so the URL matches but reading the file fails with an
        // IOException.
        FileAdLoader missing = FileAdLoader.fromFile(new File(folder.getRoot(), "gone.html"), URL);
        assertThrows(IOException.class, () -> missing.load(new AdRequest(URL)).render(webView));
    }
}
