/*
 * Runs identity operations through WalletAPI: creating and recovering an identity, deriving and
 * removing its wallets, IPFS encryption round trips and authentication signing. call and err build
 * each argument map from WalletCoreTest.with applied to WalletCoreTest.PW and the given key-value
 * list; err returns the rejection message.
 */
package org.elverex.imtoken.walletapi;

import static org.elverex.imtoken.TestHost.array;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.Arrays;

import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Utils;
import org.elverex.imtoken.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

/** The identity of the wallet core replacement through WalletAPI. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    final WalletAPI api = TestHost.module(WalletAPI.class);

    Object call(String method, Object... kv) {
        return TestHost.call(api, method, TestHost.map(WalletCoreTest.with(WalletCoreTest.PW, kv)));
    }

    String err(String method, Object... kv) {
        return TestHost.reject(api, method, TestHost.map(WalletCoreTest.with(WalletCoreTest.PW, kv)));
    }

    ReadableMap create() {
        // Network and segWit are given in lower case here and in upper case on recovery, and both
        // forms are accepted.
        return (ReadableMap) call("createIdentity", "name", "me", "passwordHint", "", "network", "mainnet", "segWit", "none");
    }

    @Test
    public void recoverGivesTheSameIdentity() {
        ReadableMap created = create();
        String id = created.getString("identifier");
        String mnemonic = ((ReadableMap) call("exportIdentity", "identifier", id)).getString("mnemonic");
        ReadableMap recovered = (ReadableMap) call("recoverIdentity", "mnemonic", mnemonic, "name", "me",
                "passwordHint", "", "network", "MAINNET", "segWit", "NONE");
        // One concatenated comparison checks identifier and ipfsId together.
        assertEquals(id + created.getString("ipfsId"), recovered.getString("identifier") + recovered.getString("ipfsId"));
        ReadableArray wallets = recovered.getArray("wallets");
        assertEquals("ETHEREUM", wallets.getMap(0).getString("chainType"));
        // The recovered wallet list starts with Ethereum, and its second wallet has the same
        // address as the created identity's second wallet.
        assertEquals(created.getArray("wallets").getMap(1).getString("address"), wallets.getMap(1).getString("address"));
    }

    @Test
    public void deriveThenRemove() {
        String id = create().getString("identifier");
        assertEquals("invalid_identity", err("exportIdentity", "identifier", "other"));
        ReadableArray wallets = (ReadableArray) call("deriveWalletsFromIdentity", "identifier", id, "chainTypes", array("EOS", "COSMOS"));
        // Wallets come back in the order of the requested chain types.
        assertEquals("EOSCOSMOS", wallets.getMap(0).getString("chainType") + wallets.getMap(1).getString("chainType"));
        call("removeIdentity", "identifier", id);
        // Removing the identity also removes the wallets derived from it.
        assertEquals("wallet_not_found", err("verifyPassword", "id", wallets.getMap(0).getString("id")));
    }

    @Test
    public void ipfsRoundTrip() {
        String id = create().getString("identifier");
        String sealed = ((ReadableMap) call("encryptDataToIpfs", "identifier", id, "content", "hello")).getString("encrypted");
        assertEquals("hello", ((ReadableMap) call("decryptDataFromIpfs", "identifier", id, "encrypted", sealed)).getString("content"));
        // Changing only the first hex digit ('0' becomes '1', anything else becomes '0') always
        // produces a different ciphertext, e.g. "a3f..." becomes "03f...", which decryption must
        // refuse.
        String tampered = (sealed.startsWith("0") ? "1" : "0") + sealed.substring(1);
        assertEquals("ipfs_data_invalid", err("decryptDataFromIpfs", "identifier", id, "encrypted", tampered));
    }

    @Test
    public void authenticationMessage() throws Exception {
        String id = create().getString("identifier");
        // The signature is 65 bytes: r in bytes 0 to 31, s in 32 to 63, and v at 64.
        byte[] sig = Numeric.hexStringToByteArray((String) call("signAuthenticationMessage", "identifier", id, "accessTime", 17, "deviceToken", "d"));
        // The signed text is accessTime, identifier and deviceToken joined by dots, here
        // "17.<id>.d"; the recovered public key is padded to 64 bytes, x then y.
        byte[] xy = Numeric.toBytesPadded(Sign.signedPrefixedMessageToKey(("17." + id + ".d").getBytes(),
                new Sign.SignatureData(sig[64], Arrays.copyOf(sig, 32), Arrays.copyOfRange(sig, 32, 64))), 64);
        // Compressed form: prefix 2 for even y and 3 for odd y, read from y's last byte, followed
        // by the 32 bytes of x.
        byte[] compressed = Arrays.copyOf(new byte[]{(byte) (2 + (xy[63] & 1))}, 33);
        System.arraycopy(xy, 0, compressed, 1, 32);
        // signed by the identifier's key
        assertArrayEquals(Arrays.copyOfRange(Base58.decodeChecked(id), 1, 21), Utils.sha256hash160(compressed));
    }
}
