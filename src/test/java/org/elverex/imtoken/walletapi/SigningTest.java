package org.elverex.imtoken.walletapi;

import static org.elverex.imtoken.TestHost.array;
import static org.elverex.imtoken.TestHost.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Stream;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Base58;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.Utils;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.crypto.HDPath;
import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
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

/** Signing of messages and transactions through WalletAPI, each result checked with bitcoinj / web3j. */
@RunWith(RobolectricTestRunner.class)
public class SigningTest {
    static final String M = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
    static final String ETH = "0x9858effd232b4033e47d90003d41ec34ecaeda94";
    static final String TO = "0x3535353535353535353535353535353535353535";
    static final NetworkParameters MAIN = MainNetParams.get();
    static final String BTC_TO = "1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN2";
    final WalletAPI api = TestHost.module(WalletAPI.class);

    Object call(String method, Object... kv) {
        return TestHost.call(api, method, map(Stream.concat(Stream.of("password", "pw"), Stream.of(kv)).toArray()));
    }

    String err(String method, Object... kv) {
        return TestHost.reject(api, method, map(Stream.concat(Stream.of("password", "pw"), Stream.of(kv)).toArray()));
    }

    ReadableMap wallet(String chainType, String path, String segWit) {
        return (ReadableMap) call("importWalletFromMnemonic", "mnemonic", M, "path", path, "chainType", chainType,
                "network", "MAINNET", "segWit", segWit, "overwrite", true);
    }

    static ECKey key(String path) {
        DeterministicKey k = HDKeyDerivation.createMasterPrivateKey(MnemonicCode.toSeed(Arrays.asList(M.split(" ")), ""));
        for (org.bitcoinj.crypto.ChildNumber c : HDPath.parsePath(path)) {
            k = HDKeyDerivation.deriveChildKey(k, c);
        }
        return ECKey.fromPrivate(k.getPrivKeyBytes());
    }

    static String recover(byte[] message, String sig) throws Exception {
        byte[] s = Utils.HEX.decode(sig.substring(2));
        Sign.SignatureData data = new Sign.SignatureData(s[64], Arrays.copyOf(s, 32), Arrays.copyOfRange(s, 32, 64));
        return "0x" + Keys.getAddress(Sign.signedPrefixedMessageToKey(message, data));
    }

    @Test
    public void personalSignAndEcRecover() throws Exception {
        String id = wallet("ETHEREUM", "m/44'/60'/0'/0/0", "NONE").getString("id");
        String sig = (String) call("personalSign", "id", id, "data", "Hello imToken");
        assertEquals(ETH, recover("Hello imToken".getBytes(StandardCharsets.UTF_8), sig));
        assertEquals(sig, call("personalSign", "id", id, "data", "0x" + Utils.HEX.encode("Hello imToken".getBytes())));
        assertEquals(ETH, call("ecRecover", "data", "Hello imToken", "signature", sig, "isHex", false));
    }

    @Test
    public void signBatchSignAndBatchRecover() throws Exception {
        String id = wallet("ETHEREUM", "m/44'/60'/0'/0/0", "NONE").getString("id");
        String sig = (String) call("sign", "id", id, "data", "0xdeadbeef", "isHex", true);
        assertEquals(ETH, recover(Utils.HEX.decode("deadbeef"), sig));
        ReadableArray sigs = (ReadableArray) call("batchSign", "id", id, "data", array("one", "two"));
        assertEquals(ETH, recover("two".getBytes(StandardCharsets.UTF_8), sigs.getString(1)));
        ReadableArray addresses = (ReadableArray) call("batchECRecover", "dataAndSignatures", array(
                map("data", "one", "signature", sigs.getString(0)), map("data", "two", "signature", sigs.getString(1))));
        assertEquals(Arrays.asList(ETH, ETH), addresses.toArrayList());
        assertEquals("unsupported_chain", err("signMessage", "id", id, "data", "x"));
    }

    @Test
    public void ethereumLegacy() throws Exception {
        String id = wallet("ETHEREUM", "m/44'/60'/0'/0/0", "NONE").getString("id");
        ReadableMap r = (ReadableMap) call("signTransaction", "id", id, "nonce", "0x9", "gasPrice", "20000000000",
                "gasLimit", "21000", "to", TO, "value", "1000000000000000000", "data", "", "chainId", "1");
        SignedRawTransaction tx = (SignedRawTransaction) TransactionDecoder.decode(r.getString("sign"));
        assertEquals(ETH, tx.getFrom());
        assertEquals(1L, (long) tx.getChainId());
        assertEquals(9, tx.getNonce().intValue());
        assertEquals(TO, tx.getTo());
        assertEquals("1000000000000000000", tx.getValue().toString());
        assertEquals(Hash.sha3(r.getString("sign")), r.getString("hash"));
        // contract creation: empty to
        r = (ReadableMap) call("signTransaction", "id", id, "nonce", "0", "gasPrice", "1", "gasLimit", "90000", "to", "",
                "value", "0", "data", "0x6001", "chainId", "1");
        tx = (SignedRawTransaction) TransactionDecoder.decode(r.getString("sign"));
        assertEquals(ETH, tx.getFrom());
        assertEquals("0x6001", tx.getData().startsWith("0x") ? tx.getData() : "0x" + tx.getData());
        assertEquals("address_invalid", err("signTransaction", "id", id, "nonce", "0", "gasPrice", "1", "gasLimit", "1",
                "to", "0x12", "value", "0", "data", "", "chainId", "1"));
    }

    @Test
    public void ethereumType2() throws Exception {
        String id = wallet("ETHEREUM", "m/44'/60'/0'/0/0", "NONE").getString("id");
        String slot = "0x" + "00".repeat(31) + "07";
        ReadableMap r = (ReadableMap) call("signTransaction", "id", id, "type", "0x2", "nonce", "3", "gasLimit", "50000",
                "to", TO, "value", "5", "data", "0xabcd", "chainId", "0x5", "maxFeePerGas", "300",
                "maxPriorityFeePerGas", "2", "accessList", array(map("address", TO, "storageKeys", array(slot))));
        SignedRawTransaction tx = (SignedRawTransaction) TransactionDecoder.decode(r.getString("sign"));
        Transaction1559 t = (Transaction1559) tx.getTransaction();
        assertEquals(ETH, tx.getFrom());
        assertEquals(5L, t.getChainId());
        assertEquals(300, t.getMaxFeePerGas().intValue());
        assertEquals(2, t.getMaxPriorityFeePerGas().intValue());
        assertEquals(slot, t.getAccessList().get(0).getStorageKeys().get(0));
        assertEquals(Hash.sha3(r.getString("sign")), r.getString("hash"));
    }

    /** Decodes raw, checks its txid and that every input spends the given (script, value) with bitcoinj's checks. */
    static Transaction verifyBtc(ReadableMap r, Script[] scripts, long[] values) {
        Transaction tx = new Transaction(MAIN, Utils.HEX.decode(r.getString("sign")));
        assertEquals(tx.getTxId().toString(), r.getString("hash"));
        assertEquals(tx.getWTxId().toString(), r.getString("wtxID"));
        for (int i = 0; i < scripts.length; i++) {
            TransactionInput in = tx.getInput(i);
            in.getScriptSig().correctlySpends(tx, i, in.getWitness(), org.bitcoinj.core.Coin.valueOf(values[i]),
                    scripts[i], Script.ALL_VERIFY_FLAGS);
        }
        assertEquals(scripts.length, tx.getInputs().size());
        return tx;
    }

    static Object utxo(String txSeed, int vout, long amount, Script script, String path) {
        return map("txHash", Sha256Hash.of(txSeed.getBytes()).toString(), "vout", vout, "amount", String.valueOf(amount),
                "address", "", "scriptPubKey", Utils.HEX.encode(script.getProgram()), "derivedPath", path);
    }

    static Script p2pkh(String path) {
        return ScriptBuilder.createP2PKHOutputScript(key(path));
    }

    static Script p2shP2wpkh(String path) {
        return ScriptBuilder.createP2SHOutputScript(ScriptBuilder.createP2WPKHOutputScript(key(path)));
    }

    Object[] btc(String id, String segWit, long amount, Object outputs, Object... extra) {
        return Stream.concat(Stream.of("id", id, "to", BTC_TO, "amount", String.valueOf(amount), "fee", "10000",
                "internalUsed", 0, "segWit", segWit, "chainId", "0", "outputs", outputs), Stream.of(extra)).toArray();
    }

    @Test
    public void bitcoinLegacy() {
        String id = wallet("BITCOIN", "m/44'/0'/0'", "NONE").getString("id");
        Script a = p2pkh("m/44'/0'/0'/0/0"), b = p2pkh("m/44'/0'/0'/0/1");
        assertEquals("1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA", a.getToAddress(MAIN).toString());
        ReadableMap r = (ReadableMap) call("signTransaction", btc(id, "NONE", 120000,
                array(utxo("a", 0, 100000, a, "0/0"), utxo("b", 1, 50000, b, "0/1"))));
        Transaction tx = verifyBtc(r, new Script[]{a, b}, new long[]{100000, 50000});
        assertEquals(tx.getTxId(), tx.getWTxId());
        assertEquals(Address.fromString(MAIN, BTC_TO), tx.getOutput(0).getScriptPubKey().getToAddress(MAIN));
        assertEquals(120000, tx.getOutput(0).getValue().value);
        assertEquals(p2pkh("m/44'/0'/0'/1/1"), tx.getOutput(1).getScriptPubKey());
        assertEquals(20000, tx.getOutput(1).getValue().value);
        assertEquals("insufficient_funds", err("signTransaction", btc(id, "NONE", 100000, array(utxo("a", 0, 100000, a, "0/0")))));
        assertEquals("address_invalid", err("signTransaction", btc(id, "NONE", 1000, array(utxo("a", 0, 100000, a, "0/0")), "to", "1bad")));
    }

    @Test
    public void bitcoinSegWit() {
        String id = wallet("BITCOIN", "m/49'/0'/0'", "P2WPKH").getString("id");
        Script a = p2shP2wpkh("m/49'/0'/0'/0/0"), b = p2shP2wpkh("m/49'/0'/0'/0/2");
        ReadableMap r = (ReadableMap) call("signTransaction", btc(id, "P2WPKH", 60000,
                array(utxo("c", 2, 40000, a, "0/0"), utxo("d", 0, 40000, b, "0/2"))));
        Transaction tx = verifyBtc(r, new Script[]{a, b}, new long[]{40000, 40000});
        assertNotEquals(r.getString("hash"), r.getString("wtxID"));
        assertEquals(p2shP2wpkh("m/49'/0'/0'/1/1"), tx.getOutput(1).getScriptPubKey());
    }

    static void checkOmni(Transaction tx, int outs, String to, long amount) {
        TransactionOutput ref = tx.getOutput(outs - 1), op = tx.getOutput(outs - 2);
        assertEquals(Address.fromString(MAIN, to), ref.getScriptPubKey().getToAddress(MAIN));
        assertEquals(546, ref.getValue().value);
        assertTrue(op.getScriptPubKey().isOpReturn());
        assertEquals("6f6d6e69" + "00000000" + "0000001f" + String.format("%016x", amount),
                Utils.HEX.encode(op.getScriptPubKey().getChunks().get(1).data));
    }

    @Test
    public void omniBtcFee() {
        String id = wallet("BITCOIN", "m/44'/0'/0'", "NONE").getString("id");
        Script a = p2pkh("m/44'/0'/0'/0/0");
        ReadableMap r = (ReadableMap) call("signTransaction", btc(id, "NONE", 500000000L, array(utxo("e", 0, 30000, a, "0/0")),
                "protocol", "OMNI", "extra", map("propertyId", 31, "feeMode", "BTC")));
        Transaction tx = verifyBtc(r, new Script[]{a}, new long[]{30000});
        checkOmni(tx, 3, BTC_TO, 500000000L);
        assertEquals(a, tx.getOutput(0).getScriptPubKey());
        assertEquals(30000 - 546 - 10000, tx.getOutput(0).getValue().value);
        assertEquals("Unsupport fee mode", err("signTransaction", btc(id, "NONE", 1, array(utxo("e", 0, 30000, a, "0/0")),
                "protocol", "OMNI", "extra", map("propertyId", 31, "feeMode", "ETH"))));
    }

    @Test
    public void omniUsdtFee() {
        String id = wallet("BITCOIN", "m/44'/0'/0'", "NONE").getString("id");
        Script a = p2pkh("m/44'/0'/0'/0/0");
        ECKey server = key("m/0/7");
        ReadableArray r = (ReadableArray) call("signTransaction", btc(id, "NONE", 700000000L, array(utxo("f", 1, 40000, a, "0/0")),
                "protocol", "OMNI", "extra", map("propertyId", 31, "feeMode", "usdt", "usdtFee", "100000000",
                        "serverPubKey", server.getPublicKeyAsHex())));
        Transaction first = verifyBtc(r.getMap(0), new Script[]{a}, new long[]{40000});
        checkOmni(first, 3, BTC_TO, 700000000L);
        long change = first.getOutput(0).getValue().value;
        Transaction second = verifyBtc(r.getMap(1), new Script[]{first.getOutput(0).getScriptPubKey()}, new long[]{change});
        assertEquals(first.getTxId(), second.getInput(0).getOutpoint().getHash());
        assertEquals(0, second.getInput(0).getOutpoint().getIndex());
        checkOmni(second, 3, org.bitcoinj.core.LegacyAddress.fromKey(MAIN, server).toString(), 100000000L);
    }

    static byte[] ripemd160(byte[] data) {
        RIPEMD160Digest d = new RIPEMD160Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[20];
        d.doFinal(out, 0);
        return out;
    }

    /** Checks an EOS SIG_K1_ signature of digest: checksum, canonical form, signer = key. */
    static void verifyEos(String sig, byte[] digest, ECKey key) {
        byte[] raw = Base58.decode(sig.substring(7));
        byte[] sig65 = Arrays.copyOf(raw, 65);
        byte[] check = ripemd160(Utils.HEX.decode(Utils.HEX.encode(sig65) + Utils.HEX.encode("K1".getBytes())));
        assertTrue(sig.startsWith("SIG_K1_"));
        assertArrayEquals(Arrays.copyOf(check, 4), Arrays.copyOfRange(raw, 65, 69));
        assertTrue((sig65[1] & 0x80) == 0 && (sig65[33] & 0x80) == 0);
        ECKey.ECDSASignature s = new ECKey.ECDSASignature(new java.math.BigInteger(1, Arrays.copyOfRange(sig65, 1, 33)),
                new java.math.BigInteger(1, Arrays.copyOfRange(sig65, 33, 65)));
        ECKey recovered = ECKey.recoverFromSignature(sig65[0] - 31, s, Sha256Hash.wrap(digest), true);
        assertEquals(key.getPublicKeyAsHex(), recovered.getPublicKeyAsHex());
        assertTrue(ECKey.verify(digest, s, key.getPubKey()));
    }

    @Test
    public void eosTransactionAndEcSign() {
        ReadableMap w = wallet("EOS", "m/44'/194'/0'/0/0", "NONE");
        String pub = w.getArray("publicKeys").getMap(0).getString("publicKey");
        ECKey k = key("m/44'/194'/0'/0/0");
        String chainId = "aca376f206b8fc25a6ed44dbdc66547c36c6c33e3a119ffbeaef943642f0e906";
        String txHex = "c8f5a55a0000000000000100a6823403ea3055000000572d3ccdcd01";
        ReadableArray r = (ReadableArray) call("signTransaction", "id", w.getString("id"), "chainId", chainId,
                "transactions", array(map("txHex", txHex, "publicKeys", array(pub, pub))));
        ReadableMap one = r.getMap(0);
        assertEquals(Sha256Hash.of(Utils.HEX.decode(txHex)).toString(), one.getString("hash"));
        byte[] digest = Sha256Hash.hash(Utils.HEX.decode(chainId + txHex + "00".repeat(32)));
        assertEquals(2, one.getArray("signs").size());
        verifyEos(one.getArray("signs").getString(0), digest, k);
        String sig = (String) call("eosEcSign", "id", w.getString("id"), "data", "hello", "isHex", false, "publicKey", pub);
        verifyEos(sig, Sha256Hash.hash("hello".getBytes()), k);
        assertEquals(pub, call("eosEcRecover", "data", "hello", "isHex", false, "signature", sig));
    }

    @Test
    public void cosmos() {
        String id = wallet("COSMOS", "m/44'/118'/0'/0/0", "NONE").getString("id");
        String doc = "{\"account_number\":\"1\",\"chain_id\":\"cosmoshub-4\",\"msgs\":[]}";
        ReadableMap r = (ReadableMap) call("signTransaction", "id", id, "data", doc);
        byte[] rs = Base64.getDecoder().decode(r.getString("sign"));
        ECKey.ECDSASignature s = new ECKey.ECDSASignature(new java.math.BigInteger(1, Arrays.copyOf(rs, 32)),
                new java.math.BigInteger(1, Arrays.copyOfRange(rs, 32, 64)));
        assertTrue(s.isCanonical());
        assertTrue(key("m/44'/118'/0'/0/0").verify(Sha256Hash.of(doc.getBytes(StandardCharsets.UTF_8)), s));
        assertEquals("", r.getString("hash"));
    }
}
