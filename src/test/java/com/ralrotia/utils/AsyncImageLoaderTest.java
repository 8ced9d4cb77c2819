/*
 * Tests AsyncImageLoader through a LocalServer proxy. A first load returns null and downloads in
 * the background, handing the decoded bitmap and the URL to the callback. It also writes the raw
 * bytes under fdk_bitmap on external storage, named after the last path segment minus its
 * extension, so u7.png becomes u7. Later loads, even from a new loader, return a bitmap without
 * another request. A URL whose last segment has no extension is neither cached nor fetched, and a
 * failed download calls back with null and leaves no file.
 */
package com.ralrotia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import support.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {

    // a 2x1 PNG
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGP4zwAE/wEHAAH/4iOeWQAAAABJRU5ErkJggg==", 0);

    @Test
    public void anImageIsDownloadedCachedAndServedAgain() throws Exception {
        // Marks external storage mounted so the cache directory can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AsyncImageLoader loader = new AsyncImageLoader(RuntimeEnvironment.getApplication());
        final Bitmap[] loaded = new Bitmap[1];
        final String[] loadedUrl = new String[1];
        String url = "http://img.gamesdk.example/avatar/u7.png";

        try (LocalServer server = new LocalServer((r, ex) -> LocalServer.reply(ex, 200, PNG)).asProxy()) {
            // Nothing is cached yet, so the call returns null and the callback runs later from the
            // download.
            assertNull(loader.loadDrawable(url, null, (bitmap, view, imageUrl) -> {
                loaded[0] = bitmap;
                loadedUrl[0] = imageUrl;
            }));
            LocalServer.await(() -> loadedUrl[0] != null);

            assertEquals(url, server.requests.get(0).uri);
            // The callback got the decoded image, 2 pixels wide.
            assertEquals(2, loaded[0].getWidth());
            File cached = new File(Environment.getExternalStorageDirectory(), "fdk_bitmap/u7");
            assertArrayEquals(PNG, Files.readAllBytes(cached.toPath()));

            // Both this loader and a new one return an image, and the request count stays at 1, so
            // both came from the cache.
            assertNotNull(loader.loadDrawable(url, null, (bitmap, view, imageUrl) -> { }));
            assertNotNull(new AsyncImageLoader(RuntimeEnvironment.getApplication()).loadDrawable(url, null, null));
            assertEquals(1, server.requests.size());

            byte[] png = loader.getsdImage(url);
            // getsdImage returns the cached file's bytes; the first 8 bytes, the PNG signature,
            // must match.
            assertTrue(Arrays.equals(Arrays.copyOf(PNG, 8), Arrays.copyOf(png, 8)));
            // A URL never downloaded has no file and gives null.
            assertNull(loader.getsdImage("http://img.gamesdk.example/avatar/none.png"));

            // a last segment with no extension gives no cache name, though the host has a dot
            assertNull(loader.loadDrawable("http://img.gamesdk.example/avatar/u8", null, null));
            assertNull(loader.getsdImage("http://img.gamesdk.example/avatar/u8"));
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void aFailedDownloadHandsOnNullAndKeepsNoFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final boolean[] called = new boolean[1];
        final Bitmap[] loaded = new Bitmap[1];

        // Every request is answered with 404.
        try (LocalServer server = new LocalServer((r, ex) -> LocalServer.reply(ex, 404, "")).asProxy()) {
            new AsyncImageLoader(RuntimeEnvironment.getApplication()).loadDrawable(
                    "http://img.gamesdk.example/avatar/gone.png", null, (bitmap, view, imageUrl) -> {
                        called[0] = true;
                        loaded[0] = bitmap;
                    });
            // The callback still runs on failure, with a null bitmap.
            LocalServer.await(() -> called[0]);

            assertNull(loaded[0]);
            assertTrue(!new File(Environment.getExternalStorageDirectory(), "fdk_bitmap/gone").exists());
        }
    }
}
