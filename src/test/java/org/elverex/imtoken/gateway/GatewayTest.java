/*
 * Checks how GatewayAPI.setDynamicDomain steers the URL handler that MainApplication installs. A
 * Google APIs host keeps its first label, with "-gapis" added, on the configured gateway domain.
 * Other hosts stay as they are even when their path names the API. Overrides merge by key, and an
 * empty value keeps the default.
 */
package org.elverex.imtoken.gateway;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.HashMap;

import org.elverex.imtoken.TestHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    private static final String GOOGLE = "https://www.googleapis.com/x";

    /**
     * Both annotations on one method make it run before and after each test, so earlier leftovers
     * neither leak in nor leak out.
     */
    @Before
    @After
    public void resetDomains() {
        DynamicDomain.getInstance().setDomains(new HashMap<>());
    }

    private static String host(String url) throws Exception {
        // Goes through the installed handler, whose connection reports the rewritten URL.
        return new URL(url).openConnection().getURL().getHost();
    }

    private static void setDynamicDomain(Object... keysAndValues) {
        // start does not wait for a promise; the rewrite is checked right after the method
        // returns.
        TestHost.start(TestHost.module(GatewayAPI.class), "setDynamicDomain", TestHost.map(keysAndValues));
    }

    @Test
    public void googleApisFollowTheDynamicDomain() throws Exception {
        assertEquals("www-gapis.token.im", host(GOOGLE));
        setDynamicDomain("token.im", "example.org");
        assertEquals("www-gapis.example.org", host(GOOGLE));
        // Holds for plain http and another label too: "maps" becomes "maps-gapis" on the same
        // domain.
        assertEquals("maps-gapis.example.org", host("http://maps.googleapis.com/y"));
        assertEquals("example.com", host("https://example.com/googleapis"));
        // keys not sent keep earlier values
        setDynamicDomain("other.key", "example.net");
        assertEquals("www-gapis.example.org", host(GOOGLE));
    }

    @Test
    public void emptyOverrideKeepsTheDefault() throws Exception {
        setDynamicDomain("token.im", "");
        assertEquals("www-gapis.token.im", host(GOOGLE));
    }
}
