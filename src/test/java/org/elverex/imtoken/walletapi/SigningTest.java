/*
 * Signs through WalletAPI with wallets imported from one fixed mnemonic and checks each result
 * independently. Ethereum messages and legacy and type-2 transactions are checked with web3j;
 * Bitcoin P2PKH, P2SH-wrapped segwit and Omni sends with bitcoinj; EOS and Cosmos signatures are
 * checked too. key rederives the BIP-32 key for a path, so expected addresses, scripts and signers
 * never come from the wallet under test. call and err append the password to every argument list.
 * verifyBtc, checkOmni and verifyEos hold chain-specific checks that several tests share.
 */
package org.elverex.imtoken.walletapi;

import static org.elverex.imtoken.TestHost.array;
import static org.elverex.imtoken.TestHost.map;
import static org.junit.Assert.*;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Stream;

import org.bitcoinj.core.*;
import org.bitcoinj.crypto.*;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.*;
import org.elverex.imtoken.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.crypto.digests.RIPEMD160Digest;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.crypto.transaction.type.Transaction1559;

/** Signing through WalletAPI; each result is checked with bitcoinj / web3j. */
@RunWith(RobolectricTestRunner.class)
public class SigningTest {
    /**
     * Every wallet and every reference key is derived from this BIP-39 mnemonic with an empty
     * passphrase.
     */
    static final String M = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
    /**
     * Expected Ethereum address of the m/44'/60'/0'/0/0 wallet; every signature recovery below
     * must arrive at it.
     */
    static final String ETH = "0x9858effd232b4033e47d90003d41ec34ecaeda94";
    static final String TO = "0x3535353535353535353535353535353535353535";
    static final String BTC_TO = "1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN2";
    static final String P44 = "m/44'/0'/0'";
    static final MainNetParams MAIN = MainNetParams.get();
    final WalletAPI api = TestHost.module(WalletAPI.class);

    /**
     * Returns a's entries followed by b's; used to add the password last to every call.
     */
    static Object[] cat(Object[] a, Object... b) {
        return Stream.concat(Stream.of(a), Stream.of(b)).toArray();
    }

    Object call(String method, Object... kv) {
        // The import and all later calls carry "pw", so every signing call uses the password the
        // wallet was imported with.
        return TestHost.call(api, method, map(cat(kv, "password", "pw")));
    }

    String err(String method, Object... kv) {
        return TestHost.reject(api, method, map(cat(kv, "password", "pw")));
    }

    ReadableMap wallet(String chainType, String path, String segWit) {
        return (ReadableMap) call("importWalletFromMnemonic", "mnemonic", M, "path", path, "chainType", chainType,
                "segWit", segWit, "overwrite", true);
    }

    static ECKey key(String path) {
        // Rederives the key independently: "m/44'/0'/0'/0/0" becomes the steps 44', 0', 0', 0, 0,
        // where a trailing apostrophe marks a hardened child.
        DeterministicKey k = HDKeyDerivation.createMasterPrivateKey(MnemonicCode.toSeed(Arrays.asList(M.split(" ")), ""));
        for (String p : path.substring(2).split("/")) {
            k = HDKeyDerivation.deriveChildKey(k, new ChildNumber(Integer.parseInt(p.replace("'", "")), p.endsWith("'")));
        }
        // fromPrivate yields a compressed public key, which matches the scripts and addresses
        // built from it.
        return ECKey.fromPrivate(k.getPrivKeyBytes());
    }

    /**
     * Reads r and s as unsigned 32-byte big-endian numbers starting at from; EOS signatures pass 1
     * to skip their header byte.
     */
    static ECKey.ECDSASignature rs(byte[] sig, int from) {
        return new ECKey.ECDSASignature(new BigInteger(1, Arrays.copyOfRange(sig, from, from + 32)),
                new BigInteger(1, Arrays.copyOfRange(sig, from + 32, from + 64)));
    }

    static String recover(byte[] message, String sig) throws Exception {
        // Returns the 0x address of the key that signed message under the Ethereum
        // personal-message prefix.
        return "0x" + Keys.getAddress(Sign.signedPrefixedMessageToKey(message, Sign.signatureDataFromHex(sig)));
    }

    ReadableMap tx(Object... kv) {
        return (ReadableMap) call("signTransaction", kv);
    }

    String eth() {
        return wallet("ETHEREUM", "m/44'/60'/0'/0/0", "NONE").getString("id");
    }

    @Test
    public void messagesAndRecovery() throws Exception {
        String id = eth();
        String sig = (String) call("personalSign", "id", id, "data", "Hello");
        assertEquals(ETH, recover("Hello".getBytes(), sig));
        // A 0x-prefixed hex input is signed as its bytes, so this hex form must give the same
        // signature as the plain text.
        assertEquals(sig, call("personalSign", "id", id, "data", "0x48656c6c6f"));
        assertEquals(ETH, call("ecRecover", "data", "Hello", "signature", sig, "isHex", false));
        // With isHex true, "0xbeef" is signed as the two bytes it encodes.
        assertEquals(ETH, recover(Utils.HEX.decode("beef"), (String) call("sign", "id", id, "data", "0xbeef", "isHex", true)));
        ReadableArray sigs = (ReadableArray) call("batchSign", "id", id, "data", array("one", "two"));
        assertEquals(ETH, recover("two".getBytes(), sigs.getString(1)));
        // batchECRecover takes data and signature pairs and returns one address per pair, in
        // order.
        assertEquals(Arrays.asList(ETH, ETH), ((ReadableArray) call("batchECRecover", "dataAndSignatures", array(
                map("data", "one", "signature", sigs.getString(0)), map("data", "two", "signature", sigs.getString(1))))).toArrayList());
        // signMessage is refused for an Ethereum wallet.
        assertEquals("unsupported_chain", err("signMessage", "id", id, "data", "x"));
    }

    @Test
    public void ethereumLegacy() throws Exception {
        String id = eth();
        // The nonce is given in hex ("0x9") and decodes to 9; the other amounts are decimal.
        ReadableMap r = tx("id", id, "nonce", "0x9", "gasPrice", "20",
                "gasLimit", "21000", "to", TO, "value", "7", "data", "", "chainId", "1");
        SignedRawTransaction tx = (SignedRawTransaction) TransactionDecoder.decode(r.getString("sign"));
        // hash must be the Keccak-256 of the signed raw transaction.
        assertEquals(Arrays.asList(ETH, 1L, 9, TO, "7", Hash.sha3(r.getString("sign"))), Arrays.asList(
                tx.getFrom(), tx.getChainId(), tx.getNonce().intValue(), tx.getTo(), tx.getValue().toString(), r.getString("hash")));
        // An empty to makes a contract creation that carries data as its init code.
        r = tx("id", id, "nonce", "0", "gasPrice", "1", "gasLimit", "90000", "to", "",
                "value", "0", "data", "0x6001", "chainId", "1"); // contract creation
        tx = (SignedRawTransaction) TransactionDecoder.decode(r.getString("sign"));
        assertEquals(Arrays.asList(ETH, "6001"), Arrays.asList(tx.getFrom(), tx.getData().replace("0x", "")));
        // A one-byte address is refused.
        assertEquals("address_invalid", err("signTransaction", "id", id, "nonce", "0", "gasPrice", "1", "gasLimit", "1",
                "to", "0x12", "value", "0", "data", "", "chainId", "1"));
    }

    @Test
    public void ethereumType2() throws Exception {
        String id = eth();
        String slot = "0x" + "00".repeat(31) + "07";
        // The type is accepted both as the number 2 and as the string "0x2", and chainId "0x5"
        // decodes to 5.
        for (Object type : new Object[]{2, "0x2"}) {
            ReadableMap r = tx("id", id, "type", type, "nonce", "3", "gasLimit", "50000",
                    "to", TO, "value", "5", "data", "0xabcd", "chainId", "0x5", "maxFeePerGas", "300",
                    "maxPriorityFeePerGas", "2", "accessList", array(map("address", TO, "storageKeys", array(slot))));
            SignedRawTransaction tx = (SignedRawTransaction) TransactionDecoder.decode(r.getString("sign"));
            Transaction1559 t = (Transaction1559) tx.getTransaction();
            assertEquals(Arrays.asList(ETH, 5L, 300, 2, slot, Hash.sha3(r.getString("sign"))), Arrays.asList(tx.getFrom(),
                    t.getChainId(), t.getMaxFeePerGas().intValue(), t.getMaxPriorityFeePerGas().intValue(),
                    t.getAccessList().get(0).getStorageKeys().get(0), r.getString("hash")));
        }
    }

    /** Decodes r; input i must spend scripts[i] holding values[i]. */
    static Transaction verifyBtc(ReadableMap r, Script[] scripts, long... values) {
        Transaction tx = new Transaction(MAIN, Utils.HEX.decode(r.getString("sign")));
        assertEquals(tx.getTxId().toString(), r.getString("hash"));
        assertEquals(tx.getWTxId().toString(), r.getString("wtxID"));
        // One input per expected script, in the same order.
        assertEquals(scripts.length, tx.getInputs().size());
        for (int i = 0; i < scripts.length; i++) {
            // correctlySpends throws if the input's scriptSig and witness do not satisfy
            // scripts[i] for values[i]; the value matters because segwit signatures commit to it.
            tx.getInput(i).getScriptSig().correctlySpends(tx, i, tx.getInput(i).getWitness(), Coin.valueOf(values[i]),
                    scripts[i], Script.ALL_VERIFY_FLAGS);
        }
        return tx;
    }

    static Object utxo(long amount, Script script, String path) {
        // The previous-transaction hash is the SHA-256 of the script, so each distinct script gets
        // its own made-up outpoint at vout 1.
        return map("txHash", Sha256Hash.of(script.getProgram()).toString(), "vout", 1, "amount", String.valueOf(amount),
                "scriptPubKey", Utils.HEX.encode(script.getProgram()), "derivedPath", path);
    }

    static Script p2pkh(String path) {
        // Legacy pay-to-key-hash script for a key under m/44'/0'/0'.
        return ScriptBuilder.createP2PKHOutputScript(key(P44 + "/" + path));
    }

    static Script p2shP2wpkh(String path) {
        // P2WPKH wrapped in P2SH, for a key under m/49'/0'/0'.
        return ScriptBuilder.createP2SHOutputScript(ScriptBuilder.createP2WPKHOutputScript(key("m/49'/0'/0'/" + path)));
    }

    /** Imports a BTC wallet; pays BTC_TO, fee 10000. */
    Object[] btc(String path, long amount, Object outputs, Object... extra) {
        // The segWit mode follows the path: P44 means NONE, and any other path means P2WPKH.
        String segWit = path.equals(P44) ? "NONE" : "P2WPKH", id = wallet("BITCOIN", path, segWit).getString("id");
        return cat(new Object[]{"id", id, "to", BTC_TO, "amount", String.valueOf(amount), "fee", "10000",
                "internalUsed", 0, "segWit", segWit, "chainId", "0", "outputs", outputs}, extra);
    }

    @Test
    public void bitcoinLegacy() {
        Script a = p2pkh("0/0"), b = p2pkh("0/1");
        // Inputs of 100000 + 50000 = 150000, minus a payment of 120000 and a fee of 10000, leave
        // 20000 in change, expected on p2pkh("1/1").
        ReadableMap r = tx(btc(P44, 120000,
                array(utxo(100000, a, "0/0"), utxo(50000, b, "0/1"))));
        Transaction tx = verifyBtc(r, new Script[]{a, b}, 100000, 50000);
        assertEquals(Arrays.asList(ScriptBuilder.createOutputScript(Address.fromString(MAIN, BTC_TO)), 120000L, p2pkh("1/1"), 20000L),
                Arrays.asList(tx.getOutput(0).getScriptPubKey(), tx.getOutput(0).getValue().value,
                        tx.getOutput(1).getScriptPubKey(), tx.getOutput(1).getValue().value));
        // A single 100000 input cannot cover 100000 plus the 10000 fee.
        assertEquals("insufficient_funds", err("signTransaction", btc(P44, 100000, array(utxo(100000, a, "0/0")))));
    }

    @Test
    public void bitcoinSegWit() {
        Script a = p2shP2wpkh("0/0"), b = p2shP2wpkh("0/2");
        // 80000 in, 60000 paid and a 10000 fee; the change must land on the m/49' script at 1/1.
        ReadableMap r = tx(btc("m/49'/0'/0'", 60000,
                array(utxo(40000, a, "0/0"), utxo(40000, b, "0/2"))));
        Transaction tx = verifyBtc(r, new Script[]{a, b}, 40000, 40000);
        // Witness data makes wtxID differ from the transaction hash.
        assertNotEquals(r.getString("hash"), r.getString("wtxID"));
        assertEquals(p2shP2wpkh("1/1"), tx.getOutput(1).getScriptPubKey());
    }

    /** Omni simple send of property 31. */
    static void checkOmni(Transaction tx, String to, long amount) {
        // Output 1 carries the OP_RETURN payload, and output 2 is the 546-satoshi reference to the
        // recipient.
        TransactionOutput ref = tx.getOutput(2), op = tx.getOutput(1);
        assertEquals(Arrays.asList(3, Address.fromString(MAIN, to), 546L, true),
                Arrays.asList(tx.getOutputs().size(), ref.getScriptPubKey().getToAddress(MAIN),
                ref.getValue().value, op.getScriptPubKey().isOpReturn()));
        // The payload ends with the amount as 16 hex digits, e.g. 500000000 gives
        // "000000001dcd6500"; the 4 bytes before it hold 31 (0x1f), the property id.
        assertEquals("6f6d6e69000000000000001f" + String.format("%016x", amount),
                Utils.HEX.encode(op.getScriptPubKey().getChunks().get(1).data));
    }

    @Test
    public void omniBtcFee() {
        Script a = p2pkh("0/0");
        // The amount here is the Omni amount, not satoshis; the single 30000 input pays for the
        // reference output and the fee.
        ReadableMap r = tx(btc(P44, 500000000L, array(utxo(30000, a, "0/0")),
                "protocol", "OMNI", "extra", map("propertyId", 31, "feeMode", "BTC")));
        Transaction tx = verifyBtc(r, new Script[]{a}, 30000);
        checkOmni(tx, BTC_TO, 500000000L);
        // Change goes back to the sender's own script: 30000 − 546 − 10000 = 19454.
        assertEquals(Arrays.asList(a, 30000L - 546 - 10000),
                Arrays.asList(tx.getOutput(0).getScriptPubKey(), tx.getOutput(0).getValue().value));
        assertEquals("Unsupport fee mode", err("signTransaction", btc(P44, 1, array(utxo(30000, a, "0/0")),
                "protocol", "OMNI", "extra", map("propertyId", 31, "feeMode", "ETH"))));
    }

    @Test
    public void omniUsdtFee() {
        Script a = p2pkh("0/0");
        ECKey server = key("m/0/7");
        // In usdt fee mode the result is an array of two transactions: the send, then the fee
        // payment to the server key.
        ReadableArray r = (ReadableArray) call("signTransaction", btc(P44, 700000000L, array(utxo(40000, a, "0/0")),
                "protocol", "OMNI", "extra", map("propertyId", 31, "feeMode", "usdt", "usdtFee", "100000000",
                        "serverPubKey", server.getPublicKeyAsHex())));
        Transaction first = verifyBtc(r.getMap(0), new Script[]{a}, 40000);
        checkOmni(first, BTC_TO, 700000000L);
        // The second transaction spends output 0 of the first, which is the sender's change, so
        // its value is taken from the first.
        Transaction second = verifyBtc(r.getMap(1), new Script[]{a}, first.getOutput(0).getValue().value);
        assertEquals(first.getTxId() + ":0", second.getInput(0).getOutpoint().toString());
        // The fee payment of usdtFee goes to the legacy address of serverPubKey.
        checkOmni(second, LegacyAddress.fromKey(MAIN, server).toString(), 100000000L);
    }

    /** EOS SIG_K1_: checksum, canonical, signer. */
    static void verifyEos(String sig, byte[] digest, ECKey key) {
        assertTrue(sig.startsWith("SIG_K1_"));
        // After the 7-character prefix come 65 signature bytes (header, r, s) and a 4-byte
        // checksum.
        byte[] raw = Base58.decode(sig.substring(7)), sig65 = Arrays.copyOf(raw, 65), check = new byte[20];
        RIPEMD160Digest d = new RIPEMD160Digest();
        d.update(sig65, 0, 65);
        // The checksum is the first 4 bytes of RIPEMD-160 over the 65 bytes followed by "K1".
        d.update("K1".getBytes(), 0, 2);
        d.doFinal(check, 0);
        assertArrayEquals(Arrays.copyOf(check, 4), Arrays.copyOfRange(raw, 65, 69));
        // Canonical means the top bit of the first byte of r and of s is clear.
        assertTrue((sig65[1] & 0x80) == 0 && (sig65[33] & 0x80) == 0);
        // The header minus 31 is the recovery id for compressed keys, e.g. 32 gives 1.
        assertEquals(key, ECKey.recoverFromSignature(sig65[0] - 31, rs(sig65, 1), Sha256Hash.wrap(digest), true));
    }

    @Test
    public void eosTransactionAndEcSign() {
        String path = "m/44'/194'/0'/0/0";
        ReadableMap w = wallet("EOS", path, "NONE");
        String pub = w.getArray("publicKeys").getMap(0).getString("publicKey");
        // A public-only copy, so it compares equal to the key recovered from a signature.
        ECKey k = ECKey.fromPublicOnly(key(path));
        String chainId = "ac".repeat(32), txHex = "c8f5a55a00000000";
        ReadableMap one = ((ReadableArray) call("signTransaction", "id", w.getString("id"), "chainId", chainId,
                "transactions", array(map("txHex", txHex, "publicKeys", array(pub, pub))))).getMap(0);
        // hash is the SHA-256 of the transaction bytes alone, and each listed public key, here the
        // same one twice, gets its own signature.
        assertEquals(Arrays.asList(Sha256Hash.of(Utils.HEX.decode(txHex)).toString(), 2),
                Arrays.asList(one.getString("hash"), one.getArray("signs").size()));
        // The signed digest is the SHA-256 of chainId, the transaction bytes and 32 zero bytes.
        verifyEos(one.getArray("signs").getString(1), Sha256Hash.hash(Utils.HEX.decode(chainId + txHex + "00".repeat(32))), k);
        String sig = (String) call("eosEcSign", "id", w.getString("id"), "data", "hello", "isHex", false, "publicKey", pub);
        verifyEos(sig, Sha256Hash.hash("hello".getBytes()), k);
        // Recovering the ecSign signature gives back the wallet's public key string.
        assertEquals(pub, call("eosEcRecover", "data", "hello", "isHex", false, "signature", sig));
    }

    @Test
    public void cosmos() {
        String id = wallet("COSMOS", "m/44'/118'/0'/0/0", "NONE").getString("id");
        String doc = "{\"chain_id\":\"cosmoshub-4\"}";
        ReadableMap r = tx("id", id, "data", doc);
        // sign is the base64 of r and s, 64 bytes, with no recovery byte.
        ECKey.ECDSASignature s = rs(Base64.getDecoder().decode(r.getString("sign")), 0);
        // The signature must be low-s and must verify against the SHA-256 of the document bytes
        // under the m/44'/118' key.
        assertTrue(s.isCanonical() && key("m/44'/118'/0'/0/0").verify(Sha256Hash.of(doc.getBytes()), s));
        // Cosmos signing returns an empty hash.
        assertEquals("", r.getString("hash"));
    }
}
