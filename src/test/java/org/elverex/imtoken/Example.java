package org.elverex.imtoken;

import com.facebook.react.bridge.JavaOnlyMap;

import java.net.URL;

import org.elverex.imtoken.gateway.GatewayAPI;
import org.elverex.imtoken.walletapi.WalletAPI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (./build.sh start): boots MainApplication and MainActivity from the manifest under
 * Robolectric and does the RN host's part, calling two modules as JavaScript would.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        WalletAPI wallet = TestHost.module(WalletAPI.class);
        GatewayAPI gateway = TestHost.module(GatewayAPI.class);
        System.out.println("modules: " + wallet.getName() + ", " + gateway.getName());
        System.out.println("generateMnemonic: " + TestHost.call(wallet, "generateMnemonic", new JavaOnlyMap()));
        TestHost.call(gateway, "setDynamicDomain", JavaOnlyMap.of("token.im", "example.org"));
        System.out.println("setDynamicDomain {token.im: example.org}, then https://www.googleapis.com/x opens "
                + new URL("https://www.googleapis.com/x").openConnection().getURL());
    }
}
