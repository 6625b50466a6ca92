// Working replacement, written for this project, of the wallet core library that the app links:
// the identity: one mnemonic (kept in a v3 Crypto under the password) with the wallets derived from
// it; the current identity lives in memory for the process. Its keys, from the mnemonic's BIP32
// master key:
//   m/0'/0'  identifier key: identifier = base58check(version 0x49, ripemd160(sha256(pub33)));
//            it also signs the authentication message (Ethereum personal message over
//            accessTime + "." + identifier + "." + deviceToken, hex r || s || v);
//   m/0'/1'  IPFS key: ipfsId = base58(0x12 0x20 + sha256(pub33)) (a "Qm..." multihash);
//            content for IPFS is sealed with AES-128-GCM under sha256(private key)[0..16],
//            as hex(nonce12 || ciphertext || tag16).
package org.elverex.tokencore.wallet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bitcoinj.core.Base58;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Utils;
import org.bitcoinj.crypto.DeterministicKey;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.keystore.Crypto;
import org.elverex.tokencore.wallet.model.Metadata;
import org.elverex.tokencore.wallet.model.TokenException;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Sign;

public class Identity {
    private static volatile Identity currentIdentity;

    private final String identifier;
    private final String ipfsId;
    private final byte[] ipfsKey;
    private final Crypto crypto;
    private final Metadata metadata;
    private final List<Wallet> wallets = new java.util.concurrent.CopyOnWriteArrayList<>();

    private Identity(String mnemonic, Metadata metadata, String password) {
        DeterministicKey master = ChainKeys.masterKey(mnemonic);
        ECKey idKey = ChainKeys.derive(master, "m/0'/0'");
        DeterministicKey ipfs = ChainKeys.derive(master, "m/0'/1'");
        this.identifier = Base58.encodeChecked(0x49, Utils.sha256hash160(idKey.getPubKey()));
        this.ipfsId = Base58.encode(ChainKeys.concat(new byte[]{0x12, 0x20}, Sha256Hash.hash(ipfs.getPubKey())));
        this.ipfsKey = Arrays.copyOf(Sha256Hash.hash(ipfs.getPrivKeyBytes()), 16);
        this.crypto = Crypto.create(password, mnemonic.getBytes(StandardCharsets.UTF_8));
        this.metadata = metadata;
    }

    public static Identity getCurrentIdentity() {
        return currentIdentity;
    }

    /** A new identity from a new mnemonic, with ETHEREUM and BITCOIN wallets; it becomes the current one. */
    public static Identity createIdentity(String name, String password, String passwordHint, String network, String segWit) {
        return build(WalletManager.generateMnemonic(), name, password, passwordHint, network, segWit, "NEW_IDENTITY");
    }

    public static Identity recoverIdentity(String mnemonic, String name, String password, String passwordHint,
                                           String network, String segWit) {
        return build(mnemonic, name, password, passwordHint, network, segWit, "RECOVERED_IDENTITY");
    }

    private static Identity build(String mnemonic, String name, String password, String passwordHint, String network,
                                  String segWit, String source) {
        String words = String.join(" ", ChainKeys.mnemonicWords(mnemonic));
        String net = network == null || network.isEmpty() ? Metadata.MAINNET : network.toUpperCase(Locale.ROOT);
        String mode = segWit == null || segWit.isEmpty() ? Metadata.NONE : segWit.toUpperCase(Locale.ROOT);
        if (!Metadata.MAINNET.equals(net) && !Metadata.TESTNET.equals(net)) {
            throw new TokenException("invalid_network");
        }
        if (!Metadata.NONE.equals(mode) && !Metadata.P2WPKH.equals(mode)) {
            throw new TokenException("invalid_segwit");
        }
        Identity identity = new Identity(words, new Metadata(null, net, name, passwordHint, mode, source), password);
        Identity previous = currentIdentity;
        if (previous != null) {
            for (Wallet wallet : previous.wallets) {
                WalletManager.unregister(wallet.getId());
            }
        }
        currentIdentity = identity;
        identity.derive(Arrays.asList("ETHEREUM", "BITCOIN"), words, password);
        return identity;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIpfsId() {
        return ipfsId;
    }

    public List<Wallet> getWallets() {
        return wallets;
    }

    public String exportIdentity(String password) {
        return new String(crypto.decrypt(password), StandardCharsets.UTF_8);
    }

    /** Removes the identity and its wallets. */
    public void deleteIdentity(String password) {
        if (!crypto.verifyPassword(password)) {
            throw new TokenException("password_incorrect");
        }
        for (Wallet wallet : wallets) {
            WalletManager.unregister(wallet.getId());
        }
        if (currentIdentity == this) {
            currentIdentity = null;
        }
    }

    /** The identity's wallets of these chain types, in their order (derived now unless the identity has one). */
    public List<Wallet> deriveWallets(List<String> chainTypes, String password) {
        return derive(chainTypes, exportIdentity(password), password);
    }

    private List<Wallet> derive(List<String> chainTypes, String mnemonic, String password) {
        List<Wallet> result = new ArrayList<>();
        for (String type : chainTypes) {
            String chainType = type.toUpperCase(Locale.ROOT);
            Wallet wallet = null;
            for (Wallet existing : wallets) {
                wallet = existing.getMetadata().getChainType().equals(chainType) ? existing : wallet;
            }
            if (wallet == null) {
                if (!Arrays.asList("ETHEREUM", "BITCOIN", "EOS", "COSMOS").contains(chainType)) {
                    throw new TokenException("unsupported_chain");
                }
                wallet = WalletManager.register(WalletManager.createMnemonicWallet(metadata.copy(chainType, metadata.getSource()),
                        mnemonic, "", password, "", null), true);
                wallets.add(wallet);
            }
            result.add(wallet);
        }
        return result;
    }

    public String encryptDataToIPFS(String content) {
        try {
            byte[] nonce = NumericUtil.generateRandomBytes(12);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ipfsKey, "AES"), new GCMParameterSpec(128, nonce));
            return NumericUtil.bytesToHex(ChainKeys.concat(nonce, cipher.doFinal(content.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new TokenException("ipfs_encrypt_failed", e);
        }
    }

    public String decryptDataFromIPFS(String encrypted) {
        try {
            byte[] data = NumericUtil.hexToBytes(encrypted);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ipfsKey, "AES"), new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new TokenException("ipfs_data_invalid");
        }
    }

    /** Hex r || s || v (v 27 or 28) of the Ethereum personal message accessTime.identifier.deviceToken. */
    public String signAuthenticationMessage(int accessTime, String deviceToken, String password) {
        ECKey key = ChainKeys.derive(ChainKeys.masterKey(exportIdentity(password)), "m/0'/0'");
        byte[] message = (accessTime + "." + identifier + "." + deviceToken).getBytes(StandardCharsets.UTF_8);
        Sign.SignatureData signature = Sign.signPrefixedMessage(message, ECKeyPair.create(key.getPrivKeyBytes()));
        return NumericUtil.bytesToHex(ChainKeys.concat(ChainKeys.concat(signature.getR(), signature.getS()), signature.getV()));
    }
}
