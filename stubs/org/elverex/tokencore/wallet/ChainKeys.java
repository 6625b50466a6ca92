// Working replacement, written for this project, of the wallet core library that the app links:
// the key work of each chain. BIP39 mnemonics and BIP32 paths; Ethereum addresses (EIP-55);
// Bitcoin P2PKH or P2SH-wrapped P2WPKH (compressed keys only) addresses and WIF; Cosmos bech32
// "cosmos1..." of ripemd160(sha256(pub33)); EOS public keys "EOS" + base58(pub33 +
// ripemd160(pub33)[0..4]), WIF private keys (0x80, no compression flag) and canonical "SIG_K1_"
// signatures ([recId + 31] r s, checksum ripemd160(sig65 + "K1")[0..4]).
package org.elverex.tokencore.wallet;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Bech32;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Utils;
import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.params.TestNet3Params;
import org.bitcoinj.script.ScriptBuilder;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.signers.DSAKCalculator;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.elverex.tokencore.wallet.model.Metadata;
import org.elverex.tokencore.wallet.model.TokenException;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;

public final class ChainKeys {

    private ChainKeys() {
    }

    public static NetworkParameters networkParameters(String network) {
        return Metadata.TESTNET.equalsIgnoreCase(network) ? TestNet3Params.get() : MainNetParams.get();
    }

    static List<String> mnemonicWords(String mnemonic) {
        List<String> words = Arrays.asList(String.valueOf(mnemonic).trim().split("\\s+"));
        try {
            MnemonicCode.INSTANCE.check(words);
        } catch (Exception e) {
            throw new TokenException("mnemonic_invalid");
        }
        return words;
    }

    static DeterministicKey masterKey(String mnemonic) {
        return HDKeyDerivation.createMasterPrivateKey(MnemonicCode.toSeed(mnemonicWords(mnemonic), ""));
    }

    /** Derives a path like m/44'/0'/0' from the master key, or a relative path like 0/3 from any key. */
    static DeterministicKey derive(DeterministicKey key, String path) {
        for (String part : path.trim().split("/")) {
            if (part.isEmpty() || part.equalsIgnoreCase("m")) {
                continue;
            }
            boolean hardened = part.endsWith("'") || part.endsWith("h") || part.endsWith("H");
            try {
                int index = Integer.parseInt(hardened ? part.substring(0, part.length() - 1) : part);
                key = HDKeyDerivation.deriveChildKey(key, new ChildNumber(index, hardened));
            } catch (NumberFormatException e) {
                throw new TokenException("invalid_path");
            }
        }
        return key;
    }

    static ECKey keyAt(String mnemonic, String path) {
        return ECKey.fromPrivate(derive(masterKey(mnemonic), path).getPrivKeyBytes());
    }

    public static String ethereumAddress(ECKey key) {
        byte[] pub = key.decompress().getPubKey();
        byte[] hash = Hash.sha3(Arrays.copyOfRange(pub, 1, 65));
        return Keys.toChecksumAddress(Utils.HEX.encode(Arrays.copyOfRange(hash, 12, 32)));
    }

    public static String bitcoinAddress(ECKey key, NetworkParameters params, String segWit) {
        if (Metadata.P2WPKH.equalsIgnoreCase(segWit)) {
            if (!key.isCompressed()) {
                throw new TokenException("segwit_needs_compressed_key");
            }
            byte[] redeemScript = ScriptBuilder.createP2WPKHOutputScript(key).getProgram();
            return LegacyAddress.fromScriptHash(params, Utils.sha256hash160(redeemScript)).toString();
        }
        return LegacyAddress.fromKey(params, key).toString();
    }

    static String cosmosAddress(ECKey key) {
        byte[] hash = Utils.sha256hash160(ECKey.fromPublicOnly(key.getPubKeyPoint(), true).getPubKey());
        byte[] words = new byte[(hash.length * 8 + 4) / 5];
        int acc = 0, bits = 0, j = 0;
        for (byte b : hash) {
            acc = (acc << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                words[j++] = (byte) ((acc >> bits) & 31);
            }
        }
        if (bits > 0) {
            words[j] = (byte) ((acc << (5 - bits)) & 31);
        }
        return Bech32.encode(Bech32.Encoding.BECH32, "cosmos", words);
    }

    /** The address of key for a chain type; EOS wallets are addressed by account name, so "". */
    static String address(String chainType, ECKey key, Metadata metadata) {
        switch (chainType) {
            case "ETHEREUM": return ethereumAddress(key);
            case "BITCOIN": return bitcoinAddress(key, networkParameters(metadata.getNetwork()), metadata.getSegWit());
            case "COSMOS": return cosmosAddress(key);
            case "EOS": return "";
            default: throw new TokenException("unsupported_chain");
        }
    }

    public static String eosPublicKey(ECKey key) {
        byte[] pub = ECKey.fromPublicOnly(key.getPubKeyPoint(), true).getPubKey();
        return "EOS" + Base58.encode(concat(pub, Arrays.copyOf(ripemd160(pub), 4)));
    }

    public static ECKey eosPublicKeyToKey(String publicKey) {
        try {
            byte[] raw = Base58.decode(publicKey.substring(3));
            byte[] pub = Arrays.copyOf(raw, 33);
            if (!publicKey.startsWith("EOS") || raw.length != 37
                    || !Arrays.equals(Arrays.copyOf(ripemd160(pub), 4), Arrays.copyOfRange(raw, 33, 37))) {
                throw new TokenException("eos_public_key_invalid");
            }
            return ECKey.fromPublicOnly(pub);
        } catch (RuntimeException e) {
            throw e instanceof TokenException ? e : new TokenException("eos_public_key_invalid");
        }
    }

    static String wif(ECKey key, int version, boolean compressed) {
        byte[] priv = key.getPrivKeyBytes();
        return Base58.encodeChecked(version, compressed ? concat(priv, new byte[]{1}) : priv);
    }

    /** A WIF private key (any version byte; with or without the compression flag). */
    static ECKey decodeWif(String wif) {
        try {
            byte[] raw = Base58.decodeChecked(wif);
            if (raw.length != 33 && !(raw.length == 34 && raw[33] == 1)) {
                throw new TokenException("wif_invalid");
            }
            return ECKey.fromPrivate(Arrays.copyOfRange(raw, 1, 33), raw.length == 34);
        } catch (RuntimeException e) {
            throw e instanceof TokenException ? e : new TokenException("wif_invalid");
        }
    }

    /** A private key given as hex (0x optional) or, failing that, as WIF. */
    static ECKey decodePrivateKey(String privateKey) {
        String hex = privateKey == null ? "" : privateKey.startsWith("0x") ? privateKey.substring(2) : privateKey;
        if (hex.matches("[0-9a-fA-F]{64}")) {
            BigInteger d = new BigInteger(hex, 16);
            if (d.signum() == 0 || d.compareTo(ECKey.CURVE.getN()) >= 0) {
                throw new TokenException("privatekey_invalid");
            }
            return ECKey.fromPrivate(d);
        }
        return decodeWif(privateKey);
    }

    public static String eosSign(byte[] hash, ECKey key) {
        for (int nonce = 0; ; nonce++) {
            byte[] kSeed = nonce == 0 ? hash : Sha256Hash.hash(concat(hash, new byte[]{(byte) nonce}));
            ECDSASigner signer = new ECDSASigner(new SeededKCalculator(kSeed));
            signer.init(true, new ECPrivateKeyParameters(key.getPrivKey(), ECKey.CURVE));
            BigInteger[] rs = signer.generateSignature(hash);
            ECKey.ECDSASignature sig = new ECKey.ECDSASignature(rs[0], rs[1]).toCanonicalised();
            byte[] r = Utils.bigIntegerToBytes(sig.r, 32);
            byte[] s = Utils.bigIntegerToBytes(sig.s, 32);
            if ((r[0] & 0x80) != 0 || (r[0] == 0 && (r[1] & 0x80) == 0)
                    || (s[0] & 0x80) != 0 || (s[0] == 0 && (s[1] & 0x80) == 0)) {
                continue;
            }
            int recId = key.findRecoveryId(Sha256Hash.wrap(hash), sig);
            byte[] sig65 = concat(new byte[]{(byte) (recId + 31)}, concat(r, s));
            byte[] check = ripemd160(concat(sig65, "K1".getBytes(StandardCharsets.US_ASCII)));
            return "SIG_K1_" + Base58.encode(concat(sig65, Arrays.copyOf(check, 4)));
        }
    }

    static ECKey eosRecover(byte[] hash, String signature) {
        byte[] raw;
        try {
            raw = Base58.decode(signature.substring("SIG_K1_".length()));
        } catch (RuntimeException e) {
            throw new TokenException("eos_signature_invalid");
        }
        byte[] sig65 = Arrays.copyOf(raw, 65);
        byte[] check = ripemd160(concat(sig65, "K1".getBytes(StandardCharsets.US_ASCII)));
        if (!signature.startsWith("SIG_K1_") || raw.length != 69
                || !Arrays.equals(Arrays.copyOf(check, 4), Arrays.copyOfRange(raw, 65, 69))) {
            throw new TokenException("eos_signature_invalid");
        }
        ECKey.ECDSASignature sig = new ECKey.ECDSASignature(new BigInteger(1, Arrays.copyOfRange(sig65, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(sig65, 33, 65)));
        ECKey key = ECKey.recoverFromSignature((sig65[0] - 27) & 3, sig, Sha256Hash.wrap(hash), true);
        if (key == null) {
            throw new TokenException("eos_signature_invalid");
        }
        return key;
    }

    static byte[] ripemd160(byte[] data) {
        RIPEMD160Digest digest = new RIPEMD160Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[20];
        digest.doFinal(out, 0);
        return out;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** RFC 6979 nonces seeded by kSeed instead of the signed digest (EOS retries for canonical signatures). */
    private static final class SeededKCalculator implements DSAKCalculator {
        private final HMacDSAKCalculator inner = new HMacDSAKCalculator(new SHA256Digest());
        private final byte[] seed;

        SeededKCalculator(byte[] seed) {
            this.seed = seed;
        }

        @Override public boolean isDeterministic() { return true; }
        @Override public void init(BigInteger n, java.security.SecureRandom random) { throw new IllegalStateException(); }
        @Override public void init(BigInteger n, BigInteger d, byte[] message) { inner.init(n, d, seed); }
        @Override public BigInteger nextK() { return inner.nextK(); }
    }
}
