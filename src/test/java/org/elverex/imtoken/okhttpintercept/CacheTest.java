/*
 * Exercises the OkHttp client that React Native gets from the factory MainApplication installs,
 * against a MockWebServer. A GET answered with max-age=60 must come from the cache on the repeat,
 * so the server sees one request and the second queued response stays unused.
 */
package org.elverex.imtoken.okhttpintercept;

import static org.junit.Assert.assertEquals;

import com.facebook.react.modules.network.OkHttpClientProvider;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RN's HTTP client, as MainApplication sets it up, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private final MockWebServer server = new MockWebServer();
    private final OkHttpClient client = OkHttpClientProvider.createClient();

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    private String get(String path) throws IOException {
        // The body is read to the end before the response closes, which lets OkHttp finish writing
        // the cache entry; a response closed unread would leave nothing cached.
        try (Response response = client.newCall(new Request.Builder().url(server.url(path)).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void cacheableGetReachesTheServerOnce() throws Exception {
        server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=60").setBody("first"));
        server.enqueue(new MockResponse().setBody("second"));
        assertEquals("first", get("/cached"));
        assertEquals("first", get("/cached"));
        // A count of 2 would mean a cache miss; the queued "second" body makes such a miss show up
        // as a wrong body rather than a hang.
        assertEquals(1, server.getRequestCount());
    }
}
