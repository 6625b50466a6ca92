/*
 * Two end-to-end checks under Robolectric. The first calls WalletAPI.generateMnemonic as
 * JavaScript would, through TestHost, and expects twelve words that bitcoinj's wordlist and
 * checksum check accepts. The second checks that MainApplication's onCreate wired both network
 * hooks: React Native's client ends with the cache interceptor, and an https Google APIs URL opens
 * on the rewritten gateway host.
 */
package org.elverex.imtoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.modules.network.OkHttpClientProvider;

import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import org.elverex.imtoken.gateway.DynamicDomain;
import org.bitcoinj.crypto.MnemonicCode;
import org.elverex.imtoken.okhttpintercept.CacheDeborkifier;
import org.elverex.imtoken.walletapi.WalletAPI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void generateMnemonicGivesTwelveCheckedWords() throws Exception {
        String mnemonic = (String) TestHost.call(TestHost.module(WalletAPI.class), "generateMnemonic", new JavaOnlyMap());
        String[] words = mnemonic.split(" ");
        // Twelve words carry 132 bits, 128 of entropy plus a 4-bit checksum; check throws on an
        // unknown word or a wrong checksum.
        assertEquals(12, words.length);
        MnemonicCode.INSTANCE.check(Arrays.asList(words));
    }

    @Test
    public void applicationJoinsTheNetworkHooks() throws Exception {
        // Emptying the override map makes the built-in default host the expected one, whatever an
        // earlier test set.
        DynamicDomain.getInstance().getDomains().clear();
        OkHttpClient client = OkHttpClientProvider.createClient();
        // Only the last application interceptor is checked, so CacheDeborkifier must be added
        // after any other interceptor the factory installs.
        assertSame(CacheDeborkifier.class, client.interceptors().get(client.interceptors().size() - 1).getClass());
        URLConnection connection = new URL("https://www.googleapis.com/x").openConnection();
        assertEquals("www-gapis.token.im", connection.getURL().getHost());
    }
}
