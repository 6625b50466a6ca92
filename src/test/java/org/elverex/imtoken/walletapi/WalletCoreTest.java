/*
 * Drives WalletAPI through TestHost, with each request built as a ReadableMap from alternating
 * key-value arguments. It covers mnemonic, private-key and keystore imports, lookups and exports,
 * Bitcoin HD addresses and segwit switching, EOS accounts and signing, and decryptData. Each
 * helper call puts the PW pairs ahead of the caller's pairs, so a later "password" pair has to
 * replace the default, which is how the "bad" password cases fail. Every import passes overwrite
 * true.
 */
package org.elverex.imtoken.walletapi;

import static org.elverex.imtoken.TestHost.array;
import static org.elverex.imtoken.TestHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bitcoinj.core.Sha256Hash;
import org.elverex.imtoken.TestHost;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

/** Wallets, keystores, imports, exports of the wallet core replacement via WalletAPI. */
@RunWith(RobolectricTestRunner.class)
public class WalletCoreTest {
    /**
     * Shared mnemonic for all imports and derivations; ETH is the address expected from both its
     * m/44'/60'/0'/0/0 key and the raw key in privateKeys.
     */
    static final String M = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
    static final String ETH = "0x9858EfFD232B4033E47d90003D41EC34EcaEda94";
    static final String WIF = "5HueCGU8rMjxEXxiPuD5BDku4MkFqeZyd4dZ1jvhTVqvbTLvyTJ";
    static final String EOS_WIF = "5KQwrPbwdL6PhXujxW37FSSQZ1JiwsST4cqQzDeyXtP79zkvFD3";
    static final Object[] PW = {"password", "pw"}; // unless a call gives another
    /**
     * JUnit builds a new test instance per test, so each test gets its own module.
     */
    final WalletAPI api = TestHost.module(WalletAPI.class);

    Object call(String method, Object... kv) {
        return TestHost.call(api, method, map(with(PW, kv)));
    }

    ReadableMap get(String method, Object... kv) {
        return (ReadableMap) call(method, kv);
    }

    /**
     * Returns the rejection code, e.g. "password_incorrect" or "wallet_not_found".
     */
    String err(String method, Object... kv) {
        return TestHost.reject(api, method, map(with(PW, kv)));
    }

    /**
     * Base pairs first, then extras: with({"a", 1}, "b", 2) gives {"a", 1, "b", 2}.
     */
    static Object[] with(Object[] base, Object... extra) {
        return Stream.concat(Stream.of(base), Stream.of(extra)).toArray();
    }

    /**
     * Extra pairs such as segWit or EOS account data are appended after the import's fixed pairs.
     */
    ReadableMap mnemonic(String chainType, String network, String path, Object... extra) {
        return get("importWalletFromMnemonic", with(new Object[]{"mnemonic", M, "path", path,
                "chainType", chainType, "network", network, "overwrite", true}, extra));
    }

    ReadableMap key(String chainType, Object... extra) {
        return get("importWalletFromPrivateKey", with(new Object[]{"chainType", chainType, "overwrite", true}, extra));
    }

    /**
     * Any argument starting with "m/" is derived from M; anything else is treated as a WIF key.
     */
    Object pub(String pathOrWif, String encodeTo) {
        return pathOrWif.startsWith("m/") ? call("mnemonicToPublicKey", "mnemonic", M, "path", pathOrWif, "encodeTo", encodeTo)
                : call("privateKeyToPublicKey", "privateKey", pathOrWif, "privateKeyType", "WIF", "encodeTo", encodeTo);
    }

    @Test
    public void mnemonicWallets() {
        String id = mnemonic("ETHEREUM", "MAINNET", "m/44'/60'/0'/0/0").getString("id");
        // The lookup uses an empty path yet still has to find the wallet imported at the full
        // path.
        assertEquals(ETH, get("findWalletByMnemonic", "mnemonic", M, "path", "", "chainType", "ETHEREUM", "network", "MAINNET").getString("address"));
        assertEquals("1ab1d5cbdf1c880a1b51eacfa0f3d173ec9ecd4690390f52c000d0349159e644", get("exportPrivateKey", "id", id).getString("privateKey"));
        assertEquals(M, get("exportMnemonic", "id", id).getString("mnemonic"));
        assertEquals(id, get("verifyPassword", "id", id).getString("id"));
        assertEquals("password_incorrect", err("verifyPassword", "id", id, "password", "bad"));
        call("removeWallet", "id", id);
        // After removal, exports fail and lookups return null.
        assertEquals("wallet_not_found", err("exportMnemonic", "id", id));
        assertNull(call("findWalletByMnemonic", "mnemonic", M, "path", "", "chainType", "ETHEREUM", "network", "MAINNET"));
    }

    @Test
    public void bitcoinHd() {
        // Imported at the account-level path; the wallet's own address and its external address
        // are checked together in one assertion.
        ReadableMap w = mnemonic("BITCOIN", "MAINNET", "m/44'/0'/0'", "segWit", "NONE");
        String id = w.getString("id");
        String ext1 = "1Ak8PffB2meyfYnbXZR9EGfLfFZVpzJvQP";
        assertEquals("1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA" + ext1, w.getString("address") + w.getMap("externalAddress").getString("address"));
        assertEquals(ext1, get("calcExternalAddress", "id", id, "externalIdx", 1).getString("address"));
        // Passing an address selects its key; that key's public key equals the one at
        // m/44'/0'/0'/0/1, tying externalIdx 1 to path 0/1.
        String wif = get("exportPrivateKey", "id", id, "address", ext1).getString("privateKey");
        assertEquals(pub("m/44'/0'/0'/0/1", "HEX"), pub(wif, "HEX"));
        // Here "address" is the relative path 0/0 below the account path.
        assertEquals(pub("m/44'/0'/0'/0/0", "HEX"), call("getPublicKey", "id", id, "chainType", "BITCOIN", "address", "0/0"));
        assertEquals("m/44'/0'/0'", get("exportWalletMetadata", "id", id).getString("path"));
        // Switching to P2WPKH changes both the address and encXPub.
        ReadableMap p2wpkh = get("switchBTCWalletMode", "id", id, "segWit", "P2WPKH");
        assertEquals("37VucYSaXLCAsxYyAPfbSi9eh4iEcbShgf", p2wpkh.getString("address"));
        assertNotEquals(w.getString("encXPub"), p2wpkh.getString("encXPub"));
    }

    @Test
    public void eosFromMnemonic() {
        Object pub = pub("m/44'/194'/0'/0/0", "EOS");
        // EOS import with an empty path, whose owner permission carries the key derived at
        // m/44'/194'/0'/0/0.
        String id = mnemonic("EOS", "MAINNET", "", "accountName", "abandonabout",
                "permissions", array(map("permission", "owner", "publicKey", pub))).getString("id");
        assertEquals(id, get("findEOSWalletByAccountName", "accountName", "abandonabout").getString("id"));
        assertEquals("newaccount12", get("updateEOSWalletAccountName", "id", id, "accountName", "newaccount12").getString("address"));
        // Signing "hi" as text and then recovering must give back the owner public key.
        String sig = (String) call("eosEcSign", "id", id, "data", "hi", "isHex", false);
        assertEquals(pub, call("eosEcRecover", "data", "hi", "isHex", false, "signature", sig));
        // After migration the wallet's first public key is the one at index 1.
        ReadableMap moved = get("migrateEOSDerivingToMnemonicPath", "id", id, "path", "m/44'/194'/0'/0/1");
        assertEquals(pub("m/44'/194'/0'/0/1", "EOS"), moved.getArray("publicKeys").getMap(0).getString("publicKey"));
    }

    @Test
    public void keystores() {
        // Keystore round trip: export, reimport and lookup must all resolve to ETH and the same
        // id.
        String json = get("exportKeystore", "id", mnemonic("ETHEREUM", "MAINNET", "").getString("id")).getString("json");
        ReadableMap imported = get("importWalletFromKeystore", "keystore", json, "chainType", "ETHEREUM", "overwrite", true);
        assertEquals(ETH, imported.getString("address"));
        assertEquals(imported.getString("id"), get("findWalletByKeystore", "chainType", "ETHEREUM", "keystore", json).getString("id"));
        // chain and network from the address
        String btcId = key("BITCOIN", "privateKey", WIF).getString("id");
        String btcJson = get("exportKeystore", "id", btcId).getString("json");
        // The wallet is removed first, so the address comes from the unknown-keystore import.
        call("removeWallet", "id", btcId);
        assertEquals("1GAehh7TsJAHuUAeKZcXf5CnwuGuGgyX2S", get("tryImportWalletFromUnknownKeystore", "keystore", btcJson).getString("address"));
    }

    @Test
    public void privateKeys() {
        ReadableMap eth = key("ETHEREUM", "privateKey", "1ab1d5cbdf1c880a1b51eacfa0f3d173ec9ecd4690390f52c000d0349159e644");
        assertEquals(ETH + "PRIVATE", eth.getString("address") + eth.getString("source"));
        assertEquals(key("BITCOIN", "privateKey", WIF).getString("id"), get("findWalletByPrivateKey", "chainType", "BITCOIN", "network", "MAINNET", "privateKey", WIF, "segWit", "NONE").getString("id"));
        Object eosPub = pub(EOS_WIF, "EOS");
        assertEquals("EOS6MRyAjQq8ud7hVNYcfnVPJqcVpscN5So8BhtHuGYqET5GDW5CV", eosPub);
        // Two WIF keys; the export returns one pair per key, and index 1 is EOS_WIF with its
        // public key.
        String eosId = key("EOS", "privateKeys", array(WIF, EOS_WIF), "permissions", array(map("permission", "active", "publicKey", eosPub))).getString("id");
        ReadableMap pair = ((ReadableArray) call("exportPrivateKey", "id", eosId)).getMap(1);
        assertEquals(EOS_WIF + eosPub, pair.getString("privateKey") + pair.getString("publicKey"));
    }

    @Test
    public void decryptData() throws Exception {
        // "5eed" is the hex of encrypt's two plain bytes; this CTR case passes no salt, so it
        // relies on the module's default salt matching the one given to encrypt.
        assertEquals("5eed", call("decryptData", "cipherText", encrypt("AES/CTR/NoPadding", "e6b2177229d1a0f3672fcc619d9ec516")));
        assertEquals("password_incorrect", err("decryptData", "cipherText", encrypt("AES/CTR/NoPadding", "e6b2177229d1a0f3672fcc619d9ec516"), "password", "bad"));
        // The CBC case names its salt, cipher and padding; Java's PKCS5Padding on 16-byte AES
        // blocks is PKCS#7.
        Object[] cbc = {"cipherText", encrypt("AES/CBC/PKCS5Padding", "0011"), "salt", "0011", "cipher", "aes-128-cbc", "padding", "pkcs7"};
        assertEquals("5eed", call("decryptData", with(cbc)));
    }

    // iv + ciphertext + sha256(plain), keyed as WalletManager says
    static String encrypt(String transformation, String salt) throws Exception {
        // PBKDF2-HMAC-SHA256 over SHA-256("pw"), 10240 iterations, 128-bit key for AES-128.
        PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA256Digest());
        gen.init(Sha256Hash.hash("pw".getBytes()), NumericUtil.hexToBytes(salt), 10240);
        // A fresh random IV is prefixed to the output, so each run gives a different cipher text.
        byte[] iv = NumericUtil.generateRandomBytes(16);
        byte[] plain = {0x5e, (byte) 0xed};
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(((KeyParameter) gen.generateDerivedParameters(128)).getKey(), "AES"), new IvParameterSpec(iv));
        // Hex layout: 32 IV digits, then the cipher text (4 digits for CTR, 32 for CBC after
        // padding), then the 64-digit digest.
        return NumericUtil.bytesToHex(iv) + NumericUtil.bytesToHex(cipher.doFinal(plain)) + NumericUtil.bytesToHex(Sha256Hash.hash(plain));
    }
}
