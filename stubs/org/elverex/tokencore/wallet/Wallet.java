// Working replacement, written for this project, of the wallet core library that the app links:
// one wallet (a keystore of a chain) and the keys it unlocks with the password. Every decrypt
// throws TokenException("password_incorrect") for a wrong password; a CachedDerivedKey set on
// the Crypto is honoured for its one-off password.
package org.elverex.tokencore.wallet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.crypto.DeterministicKey;
import org.elverex.imtoken.walletapi.Util;
import org.elverex.tokencore.wallet.keystore.EOSKeystore;
import org.elverex.tokencore.wallet.keystore.HDMnemonicKeystore;
import org.elverex.tokencore.wallet.keystore.Keystore;
import org.elverex.tokencore.wallet.keystore.V3Keystore;
import org.elverex.tokencore.wallet.model.KeyPair;
import org.elverex.tokencore.wallet.model.Metadata;
import org.elverex.tokencore.wallet.model.TokenException;

public class Wallet {
    private final Keystore keystore;

    public Wallet(Keystore keystore) {
        this.keystore = keystore;
    }

    public String getId() { return keystore.getId(); }
    public String getAddress() { return keystore.getAddress(); }

    /** Seconds since the epoch. */
    public long getCreatedAt() { return keystore.getMetadata().getTimestamp(); }
    public Metadata getMetadata() { return keystore.getMetadata(); }
    public Keystore getKeystore() { return keystore; }
    public NetworkParameters getNetworkParameters() { return ChainKeys.networkParameters(getMetadata().getNetwork()); }
    public boolean verifyDerivedKey(byte[] derivedKey) { return keystore.getCrypto().verifyDerivedKey(derivedKey); }

    /** The private key of the wallet's address: HD Bitcoin receive 0/0, EOS the first key. */
    public byte[] decryptMainKey(String password) { return decryptKey(password, null).getPrivKeyBytes(); }

    /** Bitcoin HD: the key at a path relative to the account ("0/3"; null or "" = "0/0"). Others: the main key. */
    public ECKey decryptKey(String password, String derivedPath) {
        if (keystore instanceof HDMnemonicKeystore) {
            DeterministicKey key = ChainKeys.derive(decryptAccountKey(password), relativePath(derivedPath));
            return ECKey.fromPrivate(key.getPrivKeyBytes());
        }
        if (keystore instanceof EOSKeystore) {
            return decryptEOSKeys(password).get(0);
        }
        byte[] secret = keystore.getCrypto().decrypt(password);
        String path = ((V3Keystore) keystore).getMnemonicPath();
        return path == null ? ECKey.fromPrivate(secret, ((V3Keystore) keystore).isCompressed())
                : ChainKeys.keyAt(new String(secret, StandardCharsets.UTF_8), path);
    }

    /** Bitcoin HD only: the account key (at getMnemonicPath()) with its private key. */
    public DeterministicKey decryptAccountKey(String password) {
        if (!(keystore instanceof HDMnemonicKeystore)) {
            throw new TokenException("not_hd_wallet");
        }
        String mnemonic = new String(keystore.getCrypto().decrypt(password), StandardCharsets.UTF_8);
        return ChainKeys.derive(ChainKeys.masterKey(mnemonic), ((HDMnemonicKeystore) keystore).getMnemonicPath());
    }

    /** EOS: the key of one of the wallet's public keys. */
    public ECKey decryptEOSKey(String password, String publicKey) {
        List<EOSKeystore.KeyPathPrivate> paths = getKeyPathPrivates();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).getPublicKey().equals(publicKey)) {
                return decryptEOSKeys(password).get(i);
            }
        }
        throw new TokenException("eos_public_key_not_found");
    }

    public List<KeyPair> exportPrivateKeys(String password) {
        List<KeyPair> pairs = new ArrayList<>();
        if (keystore instanceof EOSKeystore) {
            for (ECKey key : decryptEOSKeys(password)) {
                pairs.add(new KeyPair(ChainKeys.wif(key, 0x80, false), ChainKeys.eosPublicKey(key)));
            }
        } else {
            ECKey key = decryptKey(password, null);
            pairs.add(new KeyPair(key.getPrivateKeyAsHex(), key.getPublicKeyAsHex()));
        }
        return pairs;
    }

    public List<EOSKeystore.KeyPathPrivate> getKeyPathPrivates() {
        return keystore instanceof EOSKeystore ? ((EOSKeystore) keystore).getKeyPathPrivates() : Collections.emptyList();
    }

    /** The account xpub of an HD Bitcoin wallet, encrypted as the app's Util.encXPub does; else null. */
    public String getEncXPub() {
        return keystore instanceof HDMnemonicKeystore ? Util.encXPub(((HDMnemonicKeystore) keystore).getXPub()) : null;
    }

    /** Bitcoin receive address 0/i (HD wallets; a one-key wallet has only its address). */
    public String newReceiveAddress(int index) {
        if (!(keystore instanceof HDMnemonicKeystore)) {
            return getAddress();
        }
        DeterministicKey account = DeterministicKey.deserializeB58(((HDMnemonicKeystore) keystore).getXPub(), getNetworkParameters());
        DeterministicKey key = ChainKeys.derive(account, "0/" + index);
        return ChainKeys.bitcoinAddress(key, getNetworkParameters(), getMetadata().getSegWit());
    }

    static String relativePath(String derivedPath) {
        if (derivedPath == null || derivedPath.trim().isEmpty()) {
            return "0/0";
        }
        String[] parts = derivedPath.trim().split("/");
        return parts.length <= 2 ? derivedPath.trim() : parts[parts.length - 2] + "/" + parts[parts.length - 1];
    }

    /** EOS keys in the order of getKeyPathPrivates(). */
    List<ECKey> decryptEOSKeys(String password) {
        byte[] secret = keystore.getCrypto().decrypt(password);
        List<ECKey> keys = new ArrayList<>();
        List<EOSKeystore.KeyPathPrivate> paths = getKeyPathPrivates();
        if (!paths.isEmpty() && EOSKeystore.PATH_DIRECTLY.equals(paths.get(0).getDerivedMode())) {
            DeterministicKey master = ChainKeys.masterKey(new String(secret, StandardCharsets.UTF_8));
            for (EOSKeystore.KeyPathPrivate path : paths) {
                keys.add(ECKey.fromPrivate(ChainKeys.derive(master, path.getPath()).getPrivKeyBytes()));
            }
        } else {
            for (int i = 0; i + 32 <= secret.length; i += 32) {
                keys.add(ECKey.fromPrivate(Arrays.copyOfRange(secret, i, i + 32)));
            }
        }
        return keys;
    }

    /** The mnemonic of a wallet made from one, else null. */
    String decryptMnemonic(String password) {
        byte[] secret = keystore.getCrypto().decrypt(password);
        boolean fromMnemonic = keystore instanceof HDMnemonicKeystore
                || keystore instanceof V3Keystore && ((V3Keystore) keystore).getMnemonicPath() != null
                || !getKeyPathPrivates().isEmpty() && EOSKeystore.PATH_DIRECTLY.equals(getKeyPathPrivates().get(0).getDerivedMode());
        return fromMnemonic ? new String(secret, StandardCharsets.UTF_8) : null;
    }

    /** What makes two wallets the same: the chain and its address (EOS: its first public key). */
    String sameness() {
        List<EOSKeystore.KeyPathPrivate> paths = getKeyPathPrivates();
        return getMetadata().getChainType() + ":" + (paths.isEmpty() ? getAddress() : paths.get(0).getPublicKey());
    }
}
